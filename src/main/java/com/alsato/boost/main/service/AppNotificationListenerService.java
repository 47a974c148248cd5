package com.alsato.boost.main.service;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener. MainApplication toggles it when access is granted but the
 * system has not bound it.
 */
public class AppNotificationListenerService extends NotificationListenerService {
}
