package com.alsato.boost.phoneboost.ui.presenter;

import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.ScanMemoryContract;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.List;

public class ScanMemoryPresenter extends BasePresenter<ScanMemoryContract.View> implements ScanMemoryContract.Presenter {
    private static final Logger2 logger = Logger2.createLogger(ScanMemoryPresenter.class);

    private ScanTask scanTask;

    @Override
    public final void startScan() {
        ScanMemoryContract.View view = attachedView;
        if (view == null) {
            return;
        }
        PhoneBoostController controller = PhoneBoostController.getInstance(view.getContext());
        // Within the healthy period after a boost the result is shown without a scan.
        if (!controller.shouldBoost()) {
            view.showHealthy();
            return;
        }
        view.showScanning(PhoneBoostController.readMemoryUsage(controller.context));
        scanTask = new ScanTask(controller);
        TaskExecutor.execute(scanTask, new Void[0]);
    }

    @Override
    public final void onDestroy() {
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    private final class ScanTask extends ManagedAsyncTask {
        private final PhoneBoostController controller;

        ScanTask(PhoneBoostController controller) {
            this.controller = controller;
        }

        @Override
        protected final Object runInBackground(Object[] params) {
            return controller.scanRunningApps();
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void onPostRun(Object result) {
            List<RunningApp> apps = (List<RunningApp>) result;
            logger.debug("Scanned running apps: " + apps.size());
            ScanMemoryContract.View view = attachedView;
            if (view == null) {
                return;
            }
            if (apps.isEmpty()) {
                view.showHealthy();
            } else {
                view.showRunningApps(apps);
            }
        }
    }
}
