package com.alsato.boost.antivirus.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The threats one scan found, by category.
 */
public class ScanResult {
    /**
     * APK files that match the threat list by their own hash.
     */
    public final List<FileThreatItem> fileThreats = new ArrayList<>();
    /**
     * APK files that match by the package or certificate inside them.
     */
    public final List<FileThreatItem> fileThreatsExtra = new ArrayList<>();
    /**
     * Unsafe system settings.
     */
    public final List<FileThreatItem> fileThreatsMore = new ArrayList<>();
    public final List<AppThreatItem> appThreats = new ArrayList<>();
    public final List<ProcessThreatItem> processThreats = new ArrayList<>();

    private List<ThreatItem> all() {
        List<ThreatItem> items = new ArrayList<>();
        items.addAll(fileThreats);
        items.addAll(fileThreatsExtra);
        items.addAll(fileThreatsMore);
        items.addAll(appThreats);
        items.addAll(processThreats);
        return items;
    }

    private int count(int level) {
        int count = 0;
        for (ThreatItem item : all()) {
            if (item.level == level) {
                count++;
            }
        }
        return count;
    }

    /**
     * Malware.
     */
    public int getFirstCount() {
        return count(ThreatItem.LEVEL_MALWARE);
    }

    /**
     * Risks.
     */
    public int getSecondCount() {
        return count(ThreatItem.LEVEL_RISK);
    }
}
