package com.alsato.boost.notificationclean.core;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts and cancels the notification cleaner's reminder, one per process.
 */
public class NotificationCleanNotifier {
    private static final int REMINDER_NOTIFICATION_ID = 190522;
    private static NotificationCleanNotifier instance;

    public Context context;

    private NotificationCleanNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationCleanNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationCleanNotifier(context);
        }
        return instance;
    }

    public void cancelReminder() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(REMINDER_NOTIFICATION_ID);
        }
    }
}
