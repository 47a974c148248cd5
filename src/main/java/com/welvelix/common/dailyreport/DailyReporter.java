/*
 * Keeps a singleton that, once given report items and the install time, sends one analytics event
 * per item through AnalyticsTracker. Each event is named by the item's key and carries its value
 * and the whole days since install. The day last reported is stored in the daily_report
 * preferences as yyyyMMdd, so a second setup on the same calendar day sends nothing.
 */
package com.welvelix.common.dailyreport;

import android.content.Context;

import com.welvelix.common.AppGlobals;
import com.welvelix.common.Logger2;
import com.welvelix.common.SharedPrefsProxy;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.report.ReportItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends each report item's value as an analytics event, at most once a calendar day, with the
 * number of days since install.
 */
public final class DailyReporter {
    private static final Logger2 logger = Logger2.createLogger(DailyReporter.class);
    private static volatile DailyReporter instance;

    private final SharedPrefsProxy prefs = new SharedPrefsProxy("daily_report");
    /**
     * HashMap order is unspecified, so the events of one day's report come in no fixed order.
     */
    private final Map<String, ReportItem> reportItems = new HashMap<>();
    private long installTime;

    public static DailyReporter getInstance() {
        if (instance == null) {
            synchronized (DailyReporter.class) {
                if (instance == null) {
                    instance = new DailyReporter();
                }
            }
        }
        return instance;
    }

    private DailyReporter() {
    }

    /**
     * Keeps the items and sends today's report if it has not been sent yet.
     */
    public synchronized void setup(Map<String, ReportItem> items, long installTime) {
        reportItems.clear();
        reportItems.putAll(items);
        this.installTime = installTime;
        reportIfNeeded(AppGlobals.applicationContext);
    }

    private void reportIfNeeded(Context context) {
        // With no application context, nothing is sent and the day is not stored, so a later setup
        // tries again.
        if (context == null) {
            return;
        }
        // The day follows the device's default time zone; Locale.US only fixes the digits.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(prefs.getString(context, "last_report_day", null))) {
            return;
        }
        // Whole days, rounded down: an install 50 hours ago gives 180,000,000 / 86,400,000 = 2,
        // and an install time in the future is clamped to 0.
        String installDays = String.valueOf(Math.max(0L, (System.currentTimeMillis() - installTime) / (24 * 60 * 60 * 1000L)));
        for (Map.Entry<String, ReportItem> entry : reportItems.entrySet()) {
            String value = entry.getValue().getValue(context);
            logger.debug("Daily report " + entry.getKey() + ": " + value);
            AnalyticsTracker.getInstance().sendEvent(entry.getKey(),
                    new AnalyticsTracker.EventParams().add("value", value).add("install_days", installDays).params);
        }
        // Written only after the loop has sent every item's event.
        prefs.putString(context, "last_report_day", today);
    }
}
