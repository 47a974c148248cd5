/*
 * Drives the home view through attach and drop. Attaching subscribes to colour scheme events,
 * pushes the current colours through refreshData, and calls onBoostStart on the view when a
 * feature prompt is still owed. Exiting is never blocked.
 */
package com.alsato.boost.main.ui.presenter;

import android.content.Context;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.main.ui.contract.BoostContract;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter of the home screen. It follows the memory colour scheme, which tints the status bar,
 * and offers the features screen while an available feature's prompt has not been shown.
 */
public class MainPresenter extends BasePresenter<BoostContract.BoostViewContract>
        implements BoostContract.BoostPresenterContract {

    @Override
    protected void onTakeView(BoostContract.BoostViewContract view) {
        EventBus.getDefault().register(this);
        refreshData();
        Context context = view.getContext();
        // The check is true when either feature is available and its prompt has not yet been
        // shown. For example, auto boost available with its prompt shown, plus charge monitor
        // available and unshown, still gives true.
        if ((BoostSettings.isAutoBoostAvailable(context) && !AppPrefs.hasShownAutoBoostPrompt(context))
                || (BoostSettings.isChargeMonitorAvailable(context) && !AppPrefs.hasShownChargeMonitorPrompt(context))) {
            view.onBoostStart();
        }
    }

    @Override
    protected void onDropView() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(MemoryColorManager.ColorSchemeEvent event) {
        if (attachedView != null) {
            attachedView.setBoostListener(event.colors);
        }
    }

    @Override
    public void refreshData() {
        // Without an attached view refreshData does nothing.
        if (attachedView != null) {
            attachedView.setBoostListener(MemoryColorManager.getInstance(attachedView.getContext())
                    .getColorsForContext(attachedView.getContext()));
        }
    }

    @Override
    public boolean canExit() {
        // The home screen always lets the user leave, and onExit has no work to do.
        return true;
    }

    @Override
    public void onExit() {
    }
}
