package com.welvelix.report;

import android.content.Context;

/**
 * One value of the daily report.
 */
public interface ReportItem {
    String getValue(Context context);
}
