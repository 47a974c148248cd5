/*
 * Starts an AppLoadTask on the first onStart that has a view attached and forwards the task's
 * start and result callbacks to the attached view; onDestroy detaches the listener and cancels the
 * task.
 */
package com.alsato.boost.batterysaver.ui.presenter;

import com.alsato.boost.batterysaver.business.AppLoadTask;
import com.alsato.boost.batterysaver.model.BatterySaverAppInfo;
import com.alsato.boost.batterysaver.ui.contract.BatterySaverMainContract;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.List;
import java.util.Set;

/**
 * Scans the apps once, on the first start of the view (its layout is set by then), and hands the
 * result to the view.
 */
public class BatterySaverMainPresenter extends BasePresenter<BatterySaverMainContract.MainView>
        implements BatterySaverMainContract.Presenter {
    private AppLoadTask loadTask;

    private final AppLoadTask.LoadResultListener loadListener = new AppLoadTask.LoadResultListener() {
        @Override
        public void onLoadStart() {
            // The view can be detached by the time a callback arrives; the callback is then
            // skipped.
            BatterySaverMainContract.MainView view = attachedView;
            if (view != null) {
                view.showLoading();
            }
        }

        @Override
        public void onLoadComplete(List<BatterySaverAppInfo> allApps, Set<BatterySaverAppInfo> autoAppsToHibernate) {
            BatterySaverMainContract.MainView view = attachedView;
            if (view != null) {
                view.showAppList(allApps, autoAppsToHibernate);
            }
        }
    };

    @Override
    public void onStart() {
        BatterySaverMainContract.MainView view = attachedView;
        // loadTask is never cleared, so later starts neither reload nor restart a cancelled task.
        if (view == null || loadTask != null) {
            return;
        }
        loadTask = new AppLoadTask(view.getContext2());
        loadTask.listener = loadListener;
        TaskExecutor.execute(loadTask, new Void[0]);
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            // Cleared before cancel, so a result that still arrives is dropped in onPostRun.
            loadTask.listener = null;
            loadTask.cancel(true);
        }
    }
}
