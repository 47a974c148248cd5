package com.alsato.boost.phoneboost.ui.presenter;

import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.CleanMemoryContract;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.List;

public class CleanMemoryPresenter extends BasePresenter<CleanMemoryContract.View> implements CleanMemoryContract.Presenter {
    private static final Logger2 logger = Logger2.createLogger(CleanMemoryPresenter.class);

    private BoostTask boostTask;

    @Override
    public final void boostApps(List<RunningApp> apps) {
        CleanMemoryContract.View view = attachedView;
        if (view == null) {
            return;
        }
        view.showBoostStart();
        boostTask = new BoostTask(PhoneBoostController.getInstance(view.getContext()), apps);
        TaskExecutor.execute(boostTask, new Void[0]);
    }

    @Override
    public final void onDestroy() {
        if (boostTask != null) {
            boostTask.cancel(true);
            boostTask = null;
        }
    }

    private final class BoostTask extends ManagedAsyncTask {
        private final PhoneBoostController controller;
        private List<RunningApp> apps;

        BoostTask(PhoneBoostController controller, List<RunningApp> apps) {
            this.controller = controller;
            this.apps = apps;
        }

        @Override
        protected final Object runInBackground(Object[] params) {
            if (apps == null) {
                apps = controller.scanRunningApps();
            }
            long freedMemory = controller.boostApps(apps);
            BoostTimeStore.setLastBoostTime(controller.context, System.currentTimeMillis());
            return freedMemory;
        }

        @Override
        protected final void onPostRun(Object result) {
            long freedMemory = (Long) result;
            logger.info("Boosted " + apps.size() + " apps, freed " + freedMemory);
            CleanMemoryContract.View view = attachedView;
            if (view == null) {
                return;
            }
            view.showBoostResult(freedMemory, apps.size());
        }
    }
}
