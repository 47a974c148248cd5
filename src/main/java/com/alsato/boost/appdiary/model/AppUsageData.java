package com.alsato.boost.appdiary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * App usage over a period: the records and their total time in ms.
 */
public class AppUsageData {
    public List<AppUsageRecord> records = new ArrayList<>();
    public long totalUsageTime;
}
