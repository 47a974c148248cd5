/*
 * Builds the app usage diary from Android's usage stats service and schedules its daily report.
 * Today's data comes from the raw foreground and background events since local midnight, paired
 * into sessions per app. The daily report sums those sessions per app and ranks the apps. A
 * separate merge turns aggregated UsageStats buckets into one ranked record per app. The report
 * alarm repeats daily and always uses the same broadcast PendingIntent, so starting replaces the
 * alarm and stopping cancels it.
 */
package com.alsato.boost.appdiary.business;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.appdiary.model.AppUsageData;
import com.alsato.boost.appdiary.model.AppUsageRecord;
import com.alsato.boost.appdiary.model.AppUsageReport;
import com.alsato.boost.appdiary.receiver.AppDiaryNotificationPublisher;
import com.alsato.boost.appdiary.settings.AppDiarySettings;
import com.alsato.boost.common.PermissionGuideHelper;
import com.welvelix.common.Logger2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App diary, one per process: app usage read from the usage stats service, and the daily report
 * alarm.
 */
public class AppDiaryFeature {
    public static final Logger2 LOG = Logger2.createLogger(AppDiaryFeature.class);
    /**
     * Created on the first getInstance call and kept for the life of the process; the synchronized
     * getter keeps two threads from creating two instances.
     */
    private static AppDiaryFeature instance;

    /**
     * Always the application context, whatever context the first caller passed.
     */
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
     * The diary needs usage access, which Android offers from API 22.
     */
    public static boolean isEnabled() {
        return PermissionGuideHelper.isUsageAccessSupported();
    }

    /**
     * Today's sessions, from the usage events since midnight: each app's time in the foreground,
     * in the order they began. A session still open counts up to now.
     */
    public AppUsageData getTodayUsageData() {
        AppUsageData usageData = new AppUsageData();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Without the service the result is empty: no records and a zero total.
        if (usageStatsManager == null) {
            LOG.debug("Fail to get UsageStatsManager");
            return usageData;
        }
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(midnight.getTimeInMillis(), now);
        Map<String, Long> openSessions = new HashMap<>();
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.getNextEvent(event)) {
            String packageName = event.getPackageName();
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // A repeated foreground event for an app already open keeps the earlier start, so
                // the session spans from the first one.
                if (!openSessions.containsKey(packageName)) {
                    openSessions.put(packageName, event.getTimeStamp());
                }
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                // A background event with no open session is dropped, such as one for an app
                // already in the foreground before midnight. For example, foreground at 09:00 and
                // background at 09:30 give a record that starts at 09:00 and lasts 30 minutes, in
                // milliseconds.
                Long startTime = openSessions.remove(packageName);
                if (startTime != null) {
                    usageData.records.add(new AppUsageRecord(packageName, startTime, event.getTimeStamp() - startTime));
                }
            }
        }
        // Sessions still open run up to now, read once before the query, so an app in use right
        // now is counted.
        for (Map.Entry<String, Long> session : openSessions.entrySet()) {
            usageData.records.add(new AppUsageRecord(session.getKey(), session.getValue(), now - session.getValue()));
        }
        Collections.sort(usageData.records, new Comparator<AppUsageRecord>() {
            @Override
            public int compare(AppUsageRecord r1, AppUsageRecord r2) {
                return Long.compare(r1.startTime, r2.startTime);
            }
        });
        // Every session adds to the total, so an app used several times counts each session.
        for (AppUsageRecord record : usageData.records) {
            usageData.totalUsageTime += record.usageTime;
        }
        return usageData;
    }

    /**
     * Adds one record per app with its foreground time summed over the buckets, longest first,
     * and sums the total. Apps never in the foreground are left out.
     */
    public void collectUsageData(Context context, AppUsageData usageData, List<UsageStats> usageStatsList) {
        // A null list adds nothing; records already in usageData stay and are sorted together with
        // the new ones.
        if (usageStatsList == null) {
            return;
        }
        Map<String, AppUsageRecord> records = new HashMap<>();
        for (UsageStats usageStats : usageStatsList) {
            long time = usageStats.getTotalTimeInForeground();
            if (time <= 0) {
                continue;
            }
            AppUsageRecord record = records.get(usageStats.getPackageName());
            if (record == null) {
                records.put(usageStats.getPackageName(),
                        new AppUsageRecord(usageStats.getPackageName(), usageStats.getFirstTimeStamp(), time));
            } else {
                // Several buckets for one package merge into one record with the earliest first
                // timestamp and the summed time; 5 and 7 minutes give 12.
                record.startTime = Math.min(record.startTime, usageStats.getFirstTimeStamp());
                record.usageTime += time;
            }
            // Added per bucket, so the total grows by the time added in this call.
            usageData.totalUsageTime += time;
        }
        usageData.records.addAll(records.values());
        Collections.sort(usageData.records, new Comparator<AppUsageRecord>() {
            @Override
            public int compare(AppUsageRecord r1, AppUsageRecord r2) {
                return Long.compare(r2.usageTime, r1.usageTime);
            }
        });
    }

    /**
     * Today's report: the two apps used longest, how many apps were used and the total time.
     */
    public AppUsageReport createDailyReport() {
        AppUsageData todayData = getTodayUsageData();
        // Today's data holds one record per session, so the sessions are summed per package first.
        Map<String, Long> timeByApp = new HashMap<>();
        for (AppUsageRecord record : todayData.records) {
            Long time = timeByApp.get(record.packageName);
            // App A with 10 and 5 minutes and app B with 20 give A 15 and B 20, so B is top, A is
            // second, and the used count is 2.
            timeByApp.put(record.packageName, (time == null ? 0 : time) + record.usageTime);
        }
        List<Map.Entry<String, Long>> apps = new ArrayList<>(timeByApp.entrySet());
        Collections.sort(apps, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> e1, Map.Entry<String, Long> e2) {
                return Long.compare(e2.getValue(), e1.getValue());
            }
        });
        AppUsageReport report = new AppUsageReport();
        // With one app only the top fields are set; with none, no app fields are set and the count
        // is 0.
        if (apps.size() > 0) {
            report.topAppPackageName = apps.get(0).getKey();
            report.topAppUsageTime = apps.get(0).getValue();
        }
        if (apps.size() > 1) {
            report.secondAppPackageName = apps.get(1).getKey();
            report.secondAppUsageTime = apps.get(1).getValue();
        }
        report.usedAppCount = apps.size();
        report.totalUsageTime = todayData.totalUsageTime;
        return report;
    }

    private PendingIntent getReportIntent() {
        // Request code 0 and an equal intent on every call give the same PendingIntent, so cancel
        // matches the alarm that startDailyReport set.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AppDiaryNotificationPublisher.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets a daily alarm at the stored report time ("HH:mm"; "24:00" is midnight) that publishes
     * the report notification.
     */
    public void startDailyReport() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            LOG.warn("No AlarmManager, daily report not scheduled");
            return;
        }
        // The stored time must be two numbers separated by a colon, or parsing throws here. Hour
        // 24 rolls over to the next day's midnight through Calendar's lenient fields.
        String[] time = AppDiarySettings.getDailyReportTime(context).split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time that has already passed today moves to tomorrow; 08:00 read at 10:00 first fires
        // the next morning.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // RTC does not wake the device, and the inexact repeat lets the system shift each firing;
        // setting the alarm again replaces the earlier one that uses the same PendingIntent.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getReportIntent());
    }

    public void stopDailyReport() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(getReportIntent());
        }
    }
}
