/*
 * Connects the Entry view to three sources: EventBus events for memory usage and the colour
 * scheme, the PotentialJunkManager singleton as its scan listener, and one reading of the battery
 * capacity. onTakeView pushes the current value of each, and onDropView detaches both the listener
 * and the bus subscription. After a clean, onCleanComplete starts a new scan, and its progress
 * comes back through onScanStateChanged.
 */
package com.alsato.boost.main.ui.presenter;

import android.content.Context;
import android.os.BatteryManager;

import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.main.ui.advanced.PotentialJunkManager;
import com.alsato.boost.main.ui.contract.JunkContract;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter of the Entry tab. It feeds the primary button with memory usage and the junk scan,
 * the battery badge with the battery level, and the screen with the memory colour scheme.
 */
public class EntryPresenter extends BasePresenter<JunkContract.JunkViewContract>
        implements JunkContract.JunkPresenterContract, PotentialJunkManager.ScanListener {

    @Override
    protected void onTakeView(JunkContract.JunkViewContract view) {
        EventBus.getDefault().register(this);
        Context context = view.getContext();
        view.setCleanListener(MemoryColorManager.getInstance(context).getColorsForContext(context));
        view.showItemState(PhoneBoostController.getInstance(context).memoryUsage);
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a percentage. It is read
            // once here and is not refreshed while the view stays attached.
            view.showProgress(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        }
        PotentialJunkManager potentialJunkManager = PotentialJunkManager.getInstance();
        // The manager holds one listener, so attaching replaces any other. The next call replays
        // the stored state, so the view does not have to wait for a new scan.
        potentialJunkManager.listener = this;
        onScanStateChanged(potentialJunkManager.state, potentialJunkManager.junkSize);
    }

    @Override
    protected void onDropView() {
        // Clearing the listener keeps later scan results from reaching this presenter after its
        // view is gone.
        PotentialJunkManager.getInstance().listener = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemoryUsageUpdateEvent(MemoryUsageEvent event) {
        if (attachedView != null) {
            attachedView.showItemState(PhoneBoostController.getInstance(attachedView.getContext()).memoryUsage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(MemoryColorManager.ColorSchemeEvent event) {
        if (attachedView != null) {
            attachedView.setCleanListener(event.colors);
        }
    }

    @Override
    public void onScanStateChanged(int state, long junkSize) {
        if (attachedView != null) {
            // State 1 arrives with size 0, and state 2 arrives with the summed cache bytes.
            attachedView.showSizeProgress(state, junkSize);
        }
    }

    @Override
    public void onCleanComplete() {
        // Cleaned junk is gone, so the potential junk is measured again.
        if (attachedView != null) {
            PotentialJunkManager.getInstance().startScan();
        }
    }
}
