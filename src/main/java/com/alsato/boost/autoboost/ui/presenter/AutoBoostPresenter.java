package com.alsato.boost.autoboost.ui.presenter;

import com.alsato.boost.autoboost.ui.contract.AutoBoostContract;
import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.Collection;

/**
 * Kills the apps of an auto boost off the main thread and reports the freed memory and the count.
 */
public class AutoBoostPresenter extends BasePresenter<AutoBoostContract.View> implements AutoBoostContract.Presenter {
    private static final Logger2 log = Logger2.createLogger(AutoBoostPresenter.class);

    private BoostTask boostTask;

    @Override
    public final void boostApps(Collection<RunningApp> apps) {
        AutoBoostContract.View view = attachedView;
        if (view == null) {
            return;
        }
        view.showStartBoosting();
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

    private final class BoostTask extends ManagedAsyncTask<Void, Void, Long> {
        private final PhoneBoostController controller;
        private Collection<RunningApp> apps;

        BoostTask(PhoneBoostController controller, Collection<RunningApp> apps) {
            this.controller = controller;
            this.apps = apps;
        }

        @Override
        protected final Long runInBackground(Void... params) {
            if (apps == null) {
                apps = controller.scanRunningApps();
            }
            long freedMemory = controller.boostApps(apps);
            BoostTimeStore.setLastBoostTime(controller.context, System.currentTimeMillis());
            return freedMemory;
        }

        @Override
        protected final void onPostRun(Long freedMemory) {
            log.info("Auto boosted " + apps.size() + " apps, freed " + freedMemory);
            AutoBoostContract.View view = attachedView;
            if (view == null) {
                return;
            }
            view.showBoostResult(freedMemory, apps.size());
        }
    }
}
