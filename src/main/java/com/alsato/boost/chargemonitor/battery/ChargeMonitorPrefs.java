package com.alsato.boost.chargemonitor.battery;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Charge monitor settings, kept in shared preferences.
 */
public final class ChargeMonitorPrefs {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("charge_monitor");

    /**
     * The charge monitor is off until the user turns it on.
     */
    public static boolean isChargeMonitorEnabled(Context context) {
        return store.getBoolean(context, "charge_monitor_enabled", false);
    }

    public static boolean setChargeMonitorEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "charge_monitor_enabled", enabled);
    }

    /**
     * Minimum time between two charge monitor screens, from the remote config.
     */
    public static boolean setShowInterval(Context context, long interval) {
        return store.putLong(context, "show_interval", interval);
    }
}
