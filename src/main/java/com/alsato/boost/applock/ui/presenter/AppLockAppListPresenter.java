/*
 * Feeds the locked-apps grid and keeps it current. While a view is attached, the presenter is
 * subscribed to the event bus. A LockEnabledChangedEvent updates the enabled state, and a
 * RemoveApplockEvent reloads the list. Loading runs on a background task that builds an AppInfo
 * for each locked package, and the result is shown only if a view is still attached.
 */
package com.alsato.boost.applock.ui.presenter;

import android.content.Context;

import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.business.event.LockEnabledChangedEvent;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.model.RemoveApplockEvent;
import com.alsato.boost.applock.ui.adapter.HeaderInfo;
import com.alsato.boost.applock.ui.contract.AppLockAppListContract;
import com.alsato.boost.applock.config.AppLockConfig;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the locked apps, and again whenever one is removed or the lock is switched.
 */
public class AppLockAppListPresenter extends BasePresenter<AppLockAppListContract.V> implements AppLockAppListContract.P {

    @Override
    protected void onTakeView(AppLockAppListContract.V view) {
        // Paired with the unregister in onDropView. EventBus throws when the same object registers
        // twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        // Shows the current state at once; later changes arrive as events.
        view.showLockEnabled(AppLockConfig.isEnabled(view.getContext()));
    }

    @Override
    protected void onDropView() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        loadLockedApps();
    }

    @Override
    public void onHeaderClicked(HeaderInfo headerInfo) {
        // A header tap only hides the header card; nothing is stored.
        attachedView.updateSelectedApp(null);
    }

    /**
     * With the default thread mode, this runs on the thread that posted the event.
     */
    @Subscribe
    public void onLockEnabledChangedEvent(LockEnabledChangedEvent event) {
        if (attachedView != null) {
            attachedView.showLockEnabled(event.enabled);
        }
    }

    @Subscribe
    public void onRemoveApplockEvent(RemoveApplockEvent event) {
        // Reloads the whole list rather than removing one entry.
        loadLockedApps();
    }

    private void loadLockedApps() {
        if (attachedView == null) {
            return;
        }
        // The application context keeps the background task from holding on to the activity.
        final Context context = attachedView.getContext().getApplicationContext();
        TaskExecutor.execute(new ManagedAsyncTask<Void, Void, List<AppInfo>>() {
            @Override
            protected List<AppInfo> runInBackground(Void... params) {
                List<AppInfo> apps = new ArrayList<>();
                for (String packageName : AppLockController.getInstance(context).getLockedPackages()) {
                    AppInfo app = new AppInfo(packageName);
                    // The return value is ignored. The name is fetched here, off the main thread,
                    // before the grid shows it.
                    app.getAppName(context);
                    apps.add(app);
                }
                return apps;
            }

            @Override
            protected void onPostRun(List<AppInfo> apps) {
                if (attachedView != null) {
                    attachedView.showAppList(apps);
                }
            }
        });
    }
}
