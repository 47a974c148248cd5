/*
 * Static accessors over one shared-preferences store for the time of the last battery saver run
 * and for whether the floating window is hidden; each setter returns the store's put result.
 */
package com.alsato.boost.batterysaver.business;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Battery saver settings, kept in shared preferences.
 */
public final class BatterySaverSettings {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("battery_saver");

    /**
     * Returns 0 when the battery saver never ran.
     */
    public static long getLastSaveTime(Context context) {
        return store.getLong(context, "last_save_time", 0);
    }

    /**
     * Writes the key that getLastSaveTime reads, so a recorded time replaces the 0 default.
     */
    public static boolean recordScanTime(Context context, long time) {
        return store.putLong(context, "last_save_time", time);
    }

    public static boolean isFloatWindowHidden(Context context) {
        return store.getBoolean(context, "float_window_hidden", false);
    }

    public static boolean setFloatWindowHidden(Context context, boolean hidden) {
        return store.putBoolean(context, "float_window_hidden", hidden);
    }
}
