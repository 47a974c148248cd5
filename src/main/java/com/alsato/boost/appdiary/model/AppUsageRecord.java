package com.alsato.boost.appdiary.model;

import com.alsato.boost.common.glide.AppItem;

/**
 * One app's use: a session (start time and length) or, in the yearly list, its total. Glide loads
 * the app's icon from it as an AppItem.
 */
public class AppUsageRecord implements AppItem {
    public String packageName;
    /**
     * Epoch ms.
     */
    public long startTime;
    /**
     * In ms.
     */
    public long usageTime;

    public AppUsageRecord(String packageName, long startTime, long usageTime) {
        this.packageName = packageName;
        this.startTime = startTime;
        this.usageTime = usageTime;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }
}
