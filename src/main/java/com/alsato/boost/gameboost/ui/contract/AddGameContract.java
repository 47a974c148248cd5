/*
 * MVP contract for the add-game screen: the presenter loads candidate games and adds one, and
 * View2 shows a loading state, shows the list, or removes a single game from it.
 */
package com.alsato.boost.gameboost.ui.contract;

import android.content.Context;

import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface AddGameContract {

    interface Presenter extends MvpPresenter {
        void loadGameApps();

        void addGameApp(GameApp gameApp);
    }

    interface View2 extends MvpView {
        Context getContext();

        void showLoading();

        void showGameApps(List<GameApp> gameApps);

        void removeGameApp(GameApp gameApp);
    }
}
