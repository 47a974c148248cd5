/*
 * Defines the view and presenter interfaces for the boost screen in an MVP setup. The view
 * receives a color scheme, progress values and start and finish events. The presenter answers
 * whether the screen may exit and handles exit and data refresh.
 */
package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.alsato.boost.common.MemoryColorManager;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface BoostContract {

    interface BoostViewContract extends MvpView {

        void setBoostListener(MemoryColorManager.ColorScheme colorScheme);

        void showBoostProgress(int progress);

        void onBoostStart();

        void onBoostFinish();

        Context getContext();
    }

    interface BoostPresenterContract extends MvpPresenter {
        boolean canExit();

        void onExit();

        void refreshData();
    }

}
