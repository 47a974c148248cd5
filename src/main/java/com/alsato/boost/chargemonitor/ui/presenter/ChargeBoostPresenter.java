package com.alsato.boost.chargemonitor.ui.presenter;

import com.alsato.boost.chargemonitor.ui.contract.ChargeBoostContract;
import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.Collection;

/**
 * Boosts the apps that the charge monitor found, off the main thread, while the view animates.
 */
public class ChargeBoostPresenter extends BasePresenter<ChargeBoostContract.View> implements ChargeBoostContract.Presenter {
    private static final Logger2 log = Logger2.createLogger(ChargeBoostPresenter.class);

    @Override
    public final void startBoost(final Collection<RunningApp> apps) {
        ChargeBoostContract.View view = attachedView;
        if (view == null) {
            return;
        }
        view.startScanAnimation();
        final PhoneBoostController controller = PhoneBoostController.getInstance(view.getContext());
        TaskExecutor.execute(new ManagedAsyncTask<Void, Void, Long>() {
            @Override
            protected Long runInBackground(Void... params) {
                long freedMemory = controller.boostApps(apps);
                BoostTimeStore.setLastBoostTime(controller.context, System.currentTimeMillis());
                return freedMemory;
            }

            @Override
            protected void onPostRun(Long freedMemory) {
                log.info("Charge boost freed " + freedMemory);
            }
        }, new Void[0]);
    }
}
