package com.alsato.boost.chargemonitor.ui.presenter;

import com.alsato.boost.chargemonitor.ui.contract.ChargeBoostContract;
import com.alsato.boost.phoneboost.BoostAppsTask;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.Collection;

/**
 * Boosts the apps that the charge monitor found, off the main thread, while the view animates.
 */
public class ChargeBoostPresenter extends BasePresenter<ChargeBoostContract.View>
        implements ChargeBoostContract.Presenter, BoostAppsTask.BoostResultListener {
    private static final Logger2 log = Logger2.createLogger(ChargeBoostPresenter.class);

    @Override
    public final void startBoost(Collection<RunningApp> apps) {
        ChargeBoostContract.View view = attachedView;
        if (view == null) {
            return;
        }
        view.startScanAnimation();
        TaskExecutor.execute(new BoostAppsTask(view.getContext(), apps, this), new Void[0]);
    }

    @Override
    public final void onBoostComplete(long freedMemory, int count) {
        log.info("Charge boost freed " + freedMemory);
    }
}
