/*
 * Declares the calls between a presenter that loads stored games and removes a chosen set, and a
 * view that shows progress, shows the list and closes itself.
 */
package com.alsato.boost.gameboost.ui.contract;

import android.content.Context;

import com.alsato.boost.gameboost.model.GameApp;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;
import java.util.Set;

public interface RemoveGameContract {

    interface RemoveGamePresenterContract extends MvpPresenter {
        void loadGameApps();

        void removeGameApps(Set<GameApp> gameApps);
    }

    interface RemoveGameView extends MvpView {
        Context getContext();

        void showProgress();

        void updateGameApps(List<GameApp> gameApps);

        void closeActivity();
    }
}
