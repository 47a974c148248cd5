/*
 * MVP contract for the main game-boost screen: the presenter loads the games and boosts a chosen
 * one, and the view receives the refreshed list through updateGameApps.
 */
package com.alsato.boost.gameboost.ui.contract;

import android.content.Context;

import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface GameBoostMainContract {

    interface GameBoostMainPresenterContract extends MvpPresenter {
        void loadGameApps();

        void boostGame(GameApp gameApp);
    }

    interface GameBoostMainView extends MvpView {
        Context getContext();

        void updateGameApps(List<GameApp> gameApps);
    }
}
