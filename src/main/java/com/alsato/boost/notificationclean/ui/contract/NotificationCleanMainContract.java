/*
 * Defines the calls between the cleaner's main screen and its presenter. The presenter loads,
 * removes or clears junk notifications, and the view shows the list, reacts to a clean action and
 * runs the clearing animation.
 */
package com.alsato.boost.notificationclean.ui.contract;

import android.content.Context;

import com.alsato.boost.notificationclean.model.JunkNotificationList;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface NotificationCleanMainContract {

    interface Presenter extends MvpPresenter {
        void loadJunkNotifications();

        void removeJunkNotification(int id);

        void cleanJunkNotifications();
    }

    interface NotificationCleanMainView extends MvpView {
        void showJunkNotifications(JunkNotificationList junkNotificationList);

        void onCleanAction();

        void startRemoveAnimation();

        Context getContext();
    }
}
