/*
 * Builds the rows of the add-apps list on a background task and stores the chosen apps.
 * loadAppList shows a loading state. Off the main thread, it reads the locked and recommended
 * packages and all launchable apps and drops the apps already locked. It then hands the view a
 * suggested section followed by an other section. saveSelectedApps locks the chosen apps by
 * package name and closes the view.
 */
package com.alsato.boost.applock.ui.presenter;

import android.content.Context;

import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.ui.adapter.AppListItem;
import com.alsato.boost.applock.ui.contract.AddAppLockContract;
import com.alsato.boost.applock.util.AppInfoLoader;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Lists the apps not locked yet, the recommended ones first, and locks the chosen ones.
 */
public class AddAppLockPresenter extends BasePresenter<AddAppLockContract.AddAppLockView> implements AddAppLockContract.Presenter {

    @Override
    public void loadAppList() {
        attachedView.showLoading();
        TaskExecutor.execute(new ManagedAsyncTask<Void, Void, List<AppListItem>>() {
            // Taken when the task is created, on the calling thread, so the background code never
            // touches attachedView. The application context does not keep the activity.
            private final Context context = attachedView.getContext().getApplicationContext();

            @Override
            protected List<AppListItem> runInBackground(Void... params) {
                AppLockController controller = AppLockController.getInstance(context);
                List<String> locked = controller.getLockedPackages();
                List<String> recommended = Arrays.asList(controller.appHelper.getRecommendedPackages());
                List<AppListItem> suggested = new ArrayList<>();
                List<AppListItem> others = new ArrayList<>();
                for (AppInfo app : AppInfoLoader.loadLaunchableApps(context)) {
                    // locked is a List, so each check scans it.
                    if (locked.contains(app.packageName)) {
                        continue;
                    }
                    boolean isSuggested = recommended.contains(app.packageName);
                    (isSuggested ? suggested : others).add(AppListItem.app(app, isSuggested));
                }
                List<AppListItem> items = new ArrayList<>();
                // An empty section gets no header. Example: launchable apps A, B and C, with B
                // locked and only A recommended, give header(true), A, header(false), C. With
                // nothing recommended, the list starts at header(false).
                if (!suggested.isEmpty()) {
                    items.add(AppListItem.header(true));
                    items.addAll(suggested);
                }
                if (!others.isEmpty()) {
                    items.add(AppListItem.header(false));
                    items.addAll(others);
                }
                return items;
            }

            @Override
            protected void onPostRun(List<AppListItem> items) {
                // The view may have been dropped while the task ran; the result is then discarded.
                if (attachedView != null) {
                    attachedView.showAppList(items);
                }
            }
        });
    }

    @Override
    public void saveSelectedApps(Set<AppInfo> apps) {
        // The set's iteration order decides the order of packageNames.
        List<String> packageNames = new ArrayList<>();
        for (AppInfo app : apps) {
            packageNames.add(app.packageName);
        }
        // Locking happens before closeView, while attachedView is still there to supply the
        // context.
        AppLockController.getInstance(attachedView.getContext()).addLockedApps(packageNames);
        attachedView.closeView();
    }
}
