/*
 * boostApps shows the start state and runs a BoostAppsTask with this presenter as its result
 * listener. onBoostComplete passes the freed memory and count to the view if one is still
 * attached, and onDestroy cancels a boost still running.
 */
package com.alsato.boost.autoboost.ui.presenter;

import com.alsato.boost.autoboost.ui.contract.AutoBoostContract;
import com.alsato.boost.phoneboost.BoostAppsTask;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.Collection;

/**
 * Kills the apps of an auto boost off the main thread and reports the freed memory and the count.
 */
public class AutoBoostPresenter extends BasePresenter<AutoBoostContract.View>
        implements AutoBoostContract.Presenter, BoostAppsTask.BoostResultListener {
    private static final Logger2 log = Logger2.createLogger(AutoBoostPresenter.class);

    /**
     * Kept so onDestroy can cancel it.
     */
    private BoostAppsTask boostTask;

    @Override
    public final void boostApps(Collection<RunningApp> apps) {
        AutoBoostContract.View view = attachedView;
        if (view == null) {
            return;
        }
        view.showStartBoosting();
        // apps is passed on unchanged, null included, which the contract defines as scanning
        // first.
        boostTask = new BoostAppsTask(view.getContext(), apps, this);
        TaskExecutor.execute(boostTask, new Void[0]);
    }

    @Override
    public final void onDestroy() {
        if (boostTask != null) {
            boostTask.cancel(true);
            boostTask = null;
        }
    }

    @Override
    public final void onBoostComplete(long freedMemory, int count) {
        log.info("Auto boosted " + count + " apps, freed " + freedMemory);
        AutoBoostContract.View view = attachedView;
        if (view == null) {
            // The view may have gone while the boost ran; the result is then only logged.
            return;
        }
        view.showBoostResult(freedMemory, count);
    }
}
