/*
 * Loads the apps for the first-run lock picker off the main thread and hands them to the view
 * together with the recommended subset. onStart disables the confirm button, starts one
 * LoadAppsTask and keeps it, so later starts do nothing; onDropView cancels the task and clears
 * the field. The task builds the full list and fills its own recommendedApps set in the
 * background. onPostRun then passes both to the view, but only while a view is still attached.
 */
package com.alsato.boost.applock.ui.presenter;

import android.content.Context;

import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.ui.contract.InitAppLockContract;
import com.alsato.boost.applock.util.AppInfoLoader;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the launchable apps for the first-run picker, with the recommended ones preselected.
 */
public class InitAppLockPresenter extends BasePresenter<InitAppLockContract.MvpView> implements InitAppLockContract.Presenter {
    /**
     * Held both to stop a second load and to be cancelled when the view is dropped; it is null
     * before the first start and after a drop, so a start after a drop loads again.
     */
    private LoadAppsTask loadAppsTask;

    /**
     * Loads once, when the screen first shows; the view is bound before its layout is set.
     */
    @Override
    public void onStart() {
        if (loadAppsTask != null) {
            return;
        }
        attachedView.disableConfirmButton();
        loadAppsTask = new LoadAppsTask(attachedView.getContext());
        TaskExecutor.execute(loadAppsTask);
    }

    @Override
    protected void onDropView() {
        if (loadAppsTask != null) {
            loadAppsTask.cancel(true);
            loadAppsTask = null;
        }
    }

    private final class LoadAppsTask extends ManagedAsyncTask<Void, Void, List<AppInfo>> {
        private final Context context;
        private final Set<AppInfo> recommendedApps = new HashSet<>();

        LoadAppsTask(Context context) {
            // The application context outlives the screen, so the background task keeps no
            // reference to the activity.
            this.context = context.getApplicationContext();
        }

        @Override
        protected List<AppInfo> runInBackground(Void... params) {
            List<AppInfo> apps = AppInfoLoader.loadLaunchableApps(context);
            // The array is wrapped as a list so contains can test each package name; each test is
            // a linear scan of the recommended names.
            List<String> recommended = Arrays.asList(AppLockController.getInstance(context).appHelper.getRecommendedPackages());
            for (AppInfo app : apps) {
                // Apps are matched to recommendations by package name only.
                if (recommended.contains(app.packageName)) {
                    recommendedApps.add(app);
                }
            }
            return apps;
        }

        @Override
        protected void onPostRun(List<AppInfo> apps) {
            // The view may have been dropped while the task ran; without this check, showApps
            // would be called on null.
            if (attachedView != null) {
                attachedView.showApps(apps, recommendedApps);
            }
        }
    }
}
