/*
 * Keeps the More view's colours current. Attaching registers on the default EventBus and pushes
 * the scheme MemoryColorManager gives for the view's context. Each later scheme event replaces it
 * while a view is attached.
 */
package com.alsato.boost.main.ui.presenter;

import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.main.ui.contract.ResultContract;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter of the More tab: it hands the memory colour scheme to the header background.
 */
public class MorePresenter extends BasePresenter<ResultContract.ResultViewContract>
        implements ResultContract.ResultPresenterContract {

    @Override
    protected void onTakeView(ResultContract.ResultViewContract view) {
        EventBus.getDefault().register(this);
        view.setResultListener(MemoryColorManager.getInstance(view.getContext())
                .getColorsForContext(view.getContext()));
    }

    @Override
    protected void onDropView() {
        // Unregistering on drop stops events from reaching a presenter that no longer has a view.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(MemoryColorManager.ColorSchemeEvent event) {
        if (attachedView != null) {
            attachedView.setResultListener(event.colors);
        }
    }
}
