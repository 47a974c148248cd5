package com.alsato.boost.chargemonitor.ui.presenter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;

import com.alsato.boost.chargemonitor.model.RingtoneItem;
import com.alsato.boost.chargemonitor.ui.contract.ChooseRingtoneContract;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the notification sounds off the main thread.
 */
public class ChooseRingtonePresenter extends BasePresenter<ChooseRingtoneContract.ChooseRingtoneView>
        implements ChooseRingtoneContract.ChooseRingtonePresenterContract {

    @Override
    public final void loadRingtones() {
        ChooseRingtoneContract.ChooseRingtoneView view = attachedView;
        if (view == null) {
            return;
        }
        view.showLoading();
        final Context context = view.getContext().getApplicationContext();
        TaskExecutor.execute(new ManagedAsyncTask<Void, Void, List<RingtoneItem>>() {
            @Override
            protected List<RingtoneItem> runInBackground(Void... params) {
                List<RingtoneItem> items = new ArrayList<>();
                RingtoneManager ringtoneManager = new RingtoneManager(context);
                ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
                Cursor cursor = ringtoneManager.getCursor();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        RingtoneItem item = new RingtoneItem();
                        item.uri = ringtoneManager.getRingtoneUri(cursor.getPosition());
                        item.title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                        item.ringtone = RingtoneManager.getRingtone(context, item.uri);
                        items.add(item);
                    }
                }
                return items;
            }

            @Override
            protected void onPostRun(List<RingtoneItem> items) {
                ChooseRingtoneContract.ChooseRingtoneView view = attachedView;
                if (view != null) {
                    view.onRingtonesLoaded(items);
                }
            }
        }, new Void[0]);
    }
}
