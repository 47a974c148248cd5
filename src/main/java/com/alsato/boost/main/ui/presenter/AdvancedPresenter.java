/*
 * Keeps the Advanced view in step with two event sources while a view is attached. The presenter
 * registers on the default EventBus, pushes the current colour scheme and then each update, and
 * recomputes the view's clean-enabled flag from GameBoostHelper.hasNewGames whenever a game
 * install or removal event arrives.
 */
package com.alsato.boost.main.ui.presenter;

import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.gameboost.GameBoostHelper;
import com.alsato.boost.gameboost.model.NewGameInstallEvent;
import com.alsato.boost.gameboost.model.NewGameRemoveEvent;
import com.alsato.boost.main.ui.contract.CleanContract;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter of the Advanced tab: it tints the title bar with the memory colour scheme and shows
 * the game-boost remark while new games wait to be added.
 */
public class AdvancedPresenter extends BasePresenter<CleanContract.CleanViewContract>
        implements CleanContract.CleanPresenterContract {

    @Override
    protected void onTakeView(CleanContract.CleanViewContract view) {
        // Registration is undone in onDropView; without that the bus would keep this presenter and
        // go on delivering events.
        EventBus.getDefault().register(this);
        view.setCleanListener(MemoryColorManager.getInstance(view.getContext())
                .getColorsForContext(view.getContext()));
        refreshNewGames();
    }

    @Override
    protected void onDropView() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(MemoryColorManager.ColorSchemeEvent event) {
        if (attachedView != null) {
            attachedView.setCleanListener(event.colors);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewGameInstallEvent(NewGameInstallEvent event) {
        refreshNewGames();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewGameRemoveEvent(NewGameRemoveEvent event) {
        refreshNewGames();
    }

    private void refreshNewGames() {
        // Events can arrive when no view is attached, so nothing is done without one.
        if (attachedView != null) {
            attachedView.setCleanEnabled(GameBoostHelper.hasNewGames(attachedView.getContext()));
        }
    }
}
