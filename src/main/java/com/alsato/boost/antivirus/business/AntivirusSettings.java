package com.alsato.boost.antivirus.business;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Antivirus settings, kept in shared preferences.
 */
public final class AntivirusSettings {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("antivirus");

    /**
     * Returns 0 when no scan has run yet.
     */
    public static long getLastScanTime(Context context) {
        return store.getLong(context, "last_scan_time", 0);
    }
}
