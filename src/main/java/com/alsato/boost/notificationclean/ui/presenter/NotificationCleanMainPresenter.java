/*
 * Drives the main screen. Junk notifications are read from NotificationCleanCache on a background
 * task and handed to whichever view is attached when it finishes. Removing one record deletes it,
 * reloads and posts NotificationCleanCompleteEvent so the service updates its count. Cleaning all
 * empties the store and the notifier's saved PendingIntents before the view animates. The
 * presenter listens on the EventBus only between onStart and onStop, reloading on each
 * NotificationCleanFinishedEvent.
 */
package com.alsato.boost.notificationclean.ui.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.alsato.boost.notificationclean.business.event.NotificationCleanCompleteEvent;
import com.alsato.boost.notificationclean.business.event.NotificationCleanFinishedEvent;
import com.alsato.boost.notificationclean.core.NotificationCleanNotifier;
import com.alsato.boost.notificationclean.core.model.NotificationCleanCache;
import com.alsato.boost.notificationclean.model.JunkNotificationList;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanMainContract;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationCleanMainPresenter extends BasePresenter<NotificationCleanMainContract.NotificationCleanMainView>
        implements NotificationCleanMainContract.Presenter {
    private static final Logger2 LOG = Logger2.createLogger(NotificationCleanMainPresenter.class);

    @Override
    public final void onStart() {
        // onStart runs on every return to the screen, and EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        NotificationCleanMainContract.NotificationCleanMainView view = attachedView;
        if (view != null) {
            view.onCleanAction();
        }
    }

    @Override
    public final void onStop() {
        // Finished events posted while the screen is stopped are not received, so no reload
        // happens then.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void loadJunkNotifications() {
        NotificationCleanMainContract.NotificationCleanMainView view = attachedView;
        if (view == null) {
            return;
        }
        // The application context keeps the background task from holding the activity.
        TaskExecutor.execute(new LoadTask(this, view.getContext().getApplicationContext()));
    }

    @Override
    public final void removeJunkNotification(int id) {
        NotificationCleanMainContract.NotificationCleanMainView view = attachedView;
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        // The delete finishes on the calling thread before the reload is queued, so the reload
        // never sees the removed row.
        NotificationCleanCache.getInstance(context).remove(id);
        LOG.debug("Removed junk notification " + id);
        loadJunkNotifications();
        EventBus.getDefault().post(new NotificationCleanCompleteEvent());
    }

    /**
     * Empties the store before the view animates its rows away; the list is not reloaded, since the
     * animation counts the rows that are still shown.
     */
    @Override
    public final void cleanJunkNotifications() {
        NotificationCleanMainContract.NotificationCleanMainView view = attachedView;
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        NotificationCleanCache.getInstance(context).removeAll();
        // The saved PendingIntents are keyed by record id, so they are emptied along with the
        // rows.
        NotificationCleanNotifier.getInstance(context).pendingIntents.clear();
        view.startRemoveAnimation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanComplete(NotificationCleanFinishedEvent event) {
        loadJunkNotifications();
    }

    private static final class LoadTask extends AsyncTask<Void, Void, JunkNotificationList> {
        private final NotificationCleanMainPresenter presenter;
        private final Context context;

        LoadTask(NotificationCleanMainPresenter presenter, Context context) {
            this.presenter = presenter;
            this.context = context;
        }

        @Override
        protected JunkNotificationList doInBackground(Void... params) {
            // AsyncTask runs this database read off the main thread.
            return NotificationCleanCache.getInstance(context).getJunkNotifications();
        }

        @Override
        protected void onPostExecute(JunkNotificationList list) {
            // The view is looked up again at completion, since it may have detached while the
            // query ran.
            NotificationCleanMainContract.NotificationCleanMainView view = presenter.attachedView;
            if (view != null) {
                view.showJunkNotifications(list);
            }
        }
    }
}
