package com.alsato.boost.appdiary.business;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alsato.boost.appdiary.receiver.AppDiaryNotificationPublisher;
import com.welvelix.common.Logger2;

import java.util.Calendar;

/**
 * App diary: it reports each day which apps were used, one per process.
 */
public class AppDiaryFeature {
    public static final Logger2 LOG = Logger2.createLogger(AppDiaryFeature.class);
    private static AppDiaryFeature instance;

    public Context context;

    private AppDiaryFeature(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppDiaryFeature getInstance(Context context) {
        if (instance == null) {
            instance = new AppDiaryFeature(context);
        }
        return instance;
    }

    /**
     * App usage comes from the usage stats service, which Lollipop brought.
     */
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Sets a daily alarm at 21:00 that publishes the report notification.
     */
    public void startDailyReport() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            LOG.warn("No AlarmManager, daily report not scheduled");
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AppDiaryNotificationPublisher.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
