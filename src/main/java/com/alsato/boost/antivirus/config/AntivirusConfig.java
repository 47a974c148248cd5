package com.alsato.boost.antivirus.config;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Antivirus settings, kept in shared preferences.
 */
public final class AntivirusConfig {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("antivirus");

    private AntivirusConfig() {
    }

    /**
     * Returns 0 when no clean scan has been recorded yet.
     */
    public static long getLastScanTime(Context context) {
        return store.getLong(context, "last_scan_time", 0);
    }

    public static void setLastScanTime(Context context, long time) {
        store.putLong(context, "last_scan_time", time);
    }

    /**
     * The threats the last scan left on the device.
     */
    public static void setThreatCount(Context context, int count) {
        store.putInt(context, "threat_count", count);
    }

    public static boolean isFirstScanTipShown(Context context) {
        return store.getBoolean(context, "first_scan_tip_shown", false);
    }

    public static void setFirstScanTipShown(Context context) {
        store.putBoolean(context, "first_scan_tip_shown", true);
    }
}
