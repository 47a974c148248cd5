package com.alsato.boost.notificationclean.ui.presenter;

/**
 * Named in AppEventBusIndex; its feature fills it in.
 */
public class NotificationCleanMainPresenter {
}
