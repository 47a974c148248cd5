package com.alsato.boost.phoneboost.ui.presenter;

import com.alsato.boost.phoneboost.BoostAppsTask;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.CleanMemoryContract;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.List;

public class CleanMemoryPresenter extends BasePresenter<CleanMemoryContract.View>
        implements CleanMemoryContract.Presenter, BoostAppsTask.BoostResultListener {
    private static final Logger2 logger = Logger2.createLogger(CleanMemoryPresenter.class);

    private BoostAppsTask boostTask;

    @Override
    public final void boostApps(List<RunningApp> apps) {
        CleanMemoryContract.View view = attachedView;
        if (view == null) {
            return;
        }
        view.showBoostStart();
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
        logger.info("Boosted " + count + " apps, freed " + freedMemory);
        CleanMemoryContract.View view = attachedView;
        if (view == null) {
            return;
        }
        view.showBoostResult(freedMemory, count);
    }
}
