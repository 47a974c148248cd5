/*
 * Holds the notification cleaner's notification work in one per-process instance built on the
 * application context. showJunkNotification posts an ongoing summary of the junk count that opens
 * the main screen on the notification clean page, replacing the previous one under a fixed id. A
 * count of zero or less, and cancelJunkNotification, remove it. cancelReminder removes the
 * reminder under its own fixed id.
 */
package com.alsato.boost.notificationclean.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alsato.boost.R;
import com.alsato.boost.main.ui.activity.MainActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Posts and cancels the notification cleaner's notifications, one per process. It also keeps the
 * content intents of the cleaned notifications, keyed by record id, for as long as the process
 * lives.
 */
public class NotificationCleanNotifier {
    /**
     * Fixed ids make each new post replace the earlier notification instead of adding another.
     */
    private static final int REMINDER_NOTIFICATION_ID = 190522;
    private static final int JUNK_NOTIFICATION_ID = 190521;
    private static final String CHANNEL_ID = "notification_clean";
    private static NotificationCleanNotifier instance;

    public Context context;
    public final Map<String, PendingIntent> pendingIntents = new ConcurrentHashMap<>();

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

    /**
     * Posts or updates the "N junk notifications" summary; a count of 0 cancels it.
     */
    public void showJunkNotification(int count) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Cancelling here means a count that drops to zero clears the summary without a separate
        // call.
        if (count <= 0) {
            notificationManager.cancel(JUNK_NOTIFICATION_ID);
            return;
        }
        // Channels exist only from Android O; re-creating one with the same id on each post keeps
        // the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_clean_channel), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("action_jump_feature_page_notification_clean");
        intent.putExtra("source", "NotificationClean");
        // FLAG_UPDATE_CURRENT refreshes the extras of the existing PendingIntent for request code
        // 0 instead of keeping stale ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String text = context.getString(R.string.notification_clean_junk_count, count);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.mm)
                .setContentTitle(text)
                .setContentText(context.getString(R.string.notification_clean_tap_to_clean))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        notificationManager.notify(JUNK_NOTIFICATION_ID, builder.build());
    }

    public void cancelJunkNotification() {
        // A count of 0 takes the cancel branch of showJunkNotification.
        showJunkNotification(0);
    }
}
