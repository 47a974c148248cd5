package com.alsato.boost.phoneboost.ui.contract;

import android.content.Context;

import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

/**
 * The whitelist screen and the screen that adds apps to it share this contract.
 */
public interface PhoneBoostWhiteListContract {
    interface View extends MvpView {
        void showApps(List<RunningApp> apps);

        Context getContext();
    }

    interface Presenter extends MvpPresenter {
        void loadApps();

        /**
         * Adds the app to the whitelist on the add screen, removes it on the whitelist screen.
         */
        void onAppClicked(RunningApp app);
    }
}
