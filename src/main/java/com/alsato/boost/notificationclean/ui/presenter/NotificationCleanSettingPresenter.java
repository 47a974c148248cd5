package com.alsato.boost.notificationclean.ui.presenter;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class NotificationCleanSettingPresenter {
}
