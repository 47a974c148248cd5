/*
 * Posts the App Diary daily report as a custom-layout notification when this receiver gets a
 * broadcast. onReceive returns without posting if the intent is null, if the daily report is
 * turned off in AppDiarySettings, or if usage access is unsupported or not granted. Otherwise it
 * sets up the channel, a RemoteViews body and a tap intent to MainActivity. It posts under id
 * 190307, the same id that AppDiaryReportActivity.startReport cancels when the report is opened.
 */
package com.alsato.boost.appdiary.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alsato.boost.R;
import com.alsato.boost.appdiary.settings.AppDiarySettings;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.main.business.MainNavigator;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.welvelix.common.Logger2;

/**
 * Publishes notification of App Diary daily report.
 */
public class AppDiaryNotificationPublisher extends BroadcastReceiver {

    private static final Logger2 LOG = Logger2.createLogger("AppDiaryNotificationPublisher");

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        LOG.debug("==> onReceive");

        // May be disabled by user.
        if (!AppDiarySettings.isDailyReportEnabled(context)) {
            LOG.debug("daily report not enabled");
            return;
        }

        // Both checks must pass. If usage access is unsupported on the device, or the user has not
        // granted it, nothing is posted.
        if (!PermissionGuideHelper.isUsageAccessSupported() || !PermissionGuideHelper.isUsagePermissionGranted(context)) {
            return;
        }

        MainNavigator mainNavigator = MainNavigator.getInstance(context);
        // Channels exist only from Android O. Below that, no channel is created and
        // NotificationCompat ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) mainNavigator.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Creating a channel whose id already exists only refreshes its name. Importance,
                // sound and vibration take effect only the first time the channel is created.
                NotificationChannel channel = new NotificationChannel("app_diary",
                        mainNavigator.context.getString(R.string.z5), NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // The body is a RemoteViews over a custom layout. It gets a title parsed as HTML, two
        // strings and an image, and is then set as the builder's content.
        RemoteViews remoteViews = new RemoteViews(mainNavigator.context.getPackageName(), R.layout.fy);
        Intent contentIntent = new Intent(mainNavigator.context, MainActivity.class);
        contentIntent.setAction("action_jump_feature_page_app_diary");
        contentIntent.putExtra("source", "Notification");
        // With request code 0 and FLAG_UPDATE_CURRENT, each post reuses one PendingIntent and
        // overwrites its extras instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(mainNavigator.context, 0, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mainNavigator.context, "app_diary");
        remoteViews.setTextViewText(R.id.xq,
                Html.fromHtml(mainNavigator.context.getResources().getString(R.string.z5)));
        remoteViews.setTextViewText(R.id.uc, mainNavigator.context.getString(R.string.ul));
        remoteViews.setImageViewResource(R.id.ii, R.drawable.mp);
        remoteViews.setTextViewText(R.id.aq, mainNavigator.context.getString(R.string.d1));
        builder.setContent(remoteViews);
        // NotificationCompat.Builder setters return the builder itself. So builder,
        // smallIconBuilder and configuredBuilder are one object, and build() below sees every
        // setting.
        NotificationCompat.Builder smallIconBuilder = builder.setSmallIcon(R.drawable.mq);
        smallIconBuilder.setContentIntent(pendingIntent);
        NotificationCompat.Builder configuredBuilder = smallIconBuilder.setWhen(System.currentTimeMillis()).setAutoCancel(true);
        configuredBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        configuredBuilder.setWhen(System.currentTimeMillis());

        NotificationManager notificationManager =
                (NotificationManager) mainNavigator.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(190307, builder.build());
            // markNotificationShown runs only when a NotificationManager was obtained and notify
            // was called.
            MainNavigator.markNotificationShown(8);
        }
    }
}
