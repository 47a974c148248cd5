/*
 * Builds the ongoing notification that the monitor service passes to startForeground, under the
 * fixed id 1801.
 */
package com.alsato.boost.applock.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alsato.boost.R;

/**
 * The notification that the monitor service shows while it runs in the foreground.
 */
public final class AppLockNotifier {
    public static final int NOTIFICATION_ID = 1801;
    private static final String CHANNEL_ID = "app_lock";

    private AppLockNotifier() {
    }

    public static Notification createNotification(Context context) {
        // From API 26 a notification needs a channel; creating it on every call is harmless
        // because a channel with an existing id is not added twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.z6), NotificationManager.IMPORTANCE_MIN));
        }
        // The channel name and the title share one string; ongoing keeps the user from swiping the
        // notification away while the service runs in front.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.i3)
                .setContentTitle(context.getString(R.string.z6))
                .setContentText(context.getString(R.string.applock_monitor_running))
                .setOngoing(true)
                .build();
    }
}
