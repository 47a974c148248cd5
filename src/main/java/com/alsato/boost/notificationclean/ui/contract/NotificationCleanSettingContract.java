/*
 * Defines the calls between the cleaner's settings screen and its presenter, which loads launcher
 * apps and stores the enable switch and the per-app choices.
 */
package com.alsato.boost.notificationclean.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface NotificationCleanSettingContract {

    interface Presenter extends MvpPresenter {
        void loadApps();

        void setNotificationCleanEnabled(boolean enabled);

        /**
         * enabled true means the app's notifications are cleaned.
         */
        void setAppCleanEnabled(String packageName, boolean enabled);
    }

    interface SettingView extends MvpView {
        /**
         * @param apps each entry holds a package name and its label
         */
        void showApps(List<String[]> apps);

        Context getContext();
    }
}
