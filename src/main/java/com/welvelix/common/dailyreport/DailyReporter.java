package com.welvelix.common.dailyreport;

import com.welvelix.report.ReportItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the items of the daily report, by name, and the install time they are counted from.
 */
public final class DailyReporter {
    private static volatile DailyReporter instance;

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

    public synchronized void setup(Map<String, ReportItem> items, long installTime) {
        reportItems.clear();
        reportItems.putAll(items);
        this.installTime = installTime;
    }
}
