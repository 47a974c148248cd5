package com.alsato.boost.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.welvelix.common.Logger2;

/**
 * Notification access (this app as an enabled notification listener) for the bind dialog.
 */
public final class NotificationBindHelper {
    private static final Logger2 LOG = Logger2.createLogger(NotificationBindHelper.class);

    /**
     * The state read by the last updateNotificationAccessState call.
     */
    private static volatile boolean notificationAccessGranted = false;

    private NotificationBindHelper() {
    }

    public static void updateNotificationAccessState(Context context) {
        if (context == null) {
            return;
        }
        notificationAccessGranted = NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.getPackageName());
    }

    public static boolean isNotificationAccessGranted(Context context) {
        return notificationAccessGranted;
    }

    /**
     * Opens the system screen where notification access is granted.
     */
    public static void requestNotificationAccess(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } catch (ActivityNotFoundException e) {
            LOG.error("No notification access settings", e);
        }
    }
}
