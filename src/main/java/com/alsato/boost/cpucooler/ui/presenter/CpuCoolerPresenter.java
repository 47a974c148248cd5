/*
 * Decides whether the cooler screen cools something or reports that nothing is needed, then drives
 * the view. startCooling checks CpuCoolerManager.needsCoolDown and the always-optimize preference.
 * If either is true, it shows the current temperature and runs a CpuTemperatureTask whose listener
 * passes onStarted to showScanning and the read value to animateCoolDown. Between onStart and
 * onStop the presenter is registered on the default EventBus, so update events refresh the shown
 * temperature on the main thread. Each callback reads attachedView and returns when it is null.
 */
package com.alsato.boost.cpucooler.ui.presenter;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.cpucooler.core.CpuCoolerManager;
import com.alsato.boost.cpucooler.task.CpuTemperatureTask;
import com.alsato.boost.cpucooler.model.CpuTemperatureUpdateEvent;
import com.alsato.boost.cpucooler.ui.contract.CpuCoolerContract;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CpuCoolerPresenter extends BasePresenter<CpuCoolerContract.CpuCoolerViewContract> implements
        CpuCoolerContract.CpuCoolerPresenterContract {
    private static final Logger2 logger = Logger2.createLogger(CpuCoolerPresenter.class);

    private CpuTemperatureTask coolTask;

    /**
     * Kept as a field so onDestroy can detach it from the task.
     */
    private final CpuTemperatureTask.TemperatureListener taskListener = new CpuTemperatureTask.TemperatureListener() {
        @Override
        public final void onStarted() {
            CpuCoolerContract.CpuCoolerViewContract view = attachedView;
            if (view == null) {
                return;
            }

            view.showScanning();
        }

        @Override
        public final void onTemperature(float temperature) {
            CpuCoolerContract.CpuCoolerViewContract view = attachedView;
            if (view == null) {
                return;
            }

            view.animateCoolDown(temperature);
        }
    };

    @Override
    public final void onDestroy() {
        // The listener is cleared before cancelling, so a result that arrives after destruction
        // reaches no view.
        if (coolTask != null) {
            coolTask.listener = null;
            coolTask.cancel(true);
            coolTask = null;
        }
    }

    @Override
    public final void onStart() {
        // EventBus throws if the same subscriber is registered twice, so a repeated onStart must
        // not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onStop() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void startCooling() {
        CpuCoolerContract.CpuCoolerViewContract view = attachedView;
        if (view == null) {
            return;
        }
        CpuCoolerManager manager = CpuCoolerManager.getInstance(view.getContext());

        // Either condition is enough to take the cooling path, so the always-optimize preference
        // forces it even when needsCoolDown is false.
        boolean hasTemperature = manager.needsCoolDown() || AppPrefs.isAlwaysOptimizeEnabled(manager.context);
        if (hasTemperature) {
            float temperature = manager.getTemperature(1);
            logger.debug("Temperature, " + temperature);
            view.showTemperature(temperature);

            coolTask = new CpuTemperatureTask(view.getContext());
            coolTask.listener = taskListener;
            // The task ignores its parameters, so an empty array is passed.
            TaskExecutor.execute(coolTask, new Void[0]);
        } else {
            view.showNoTemperature();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCpuTemperatureUpdateEvent(CpuTemperatureUpdateEvent event) {
        CpuCoolerContract.CpuCoolerViewContract view = attachedView;
        if (view == null) {
            return;
        }
        view.showTemperature(event.temperature);
    }
}
