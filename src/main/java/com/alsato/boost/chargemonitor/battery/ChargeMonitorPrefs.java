package com.alsato.boost.chargemonitor.battery;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Charge monitor settings, kept in shared preferences.
 */
public final class ChargeMonitorPrefs {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("charge_monitor");

    /**
     * Minimum time between two charge monitor screens, from the remote config.
     */
    public static boolean setShowInterval(Context context, long interval) {
        return store.putLong(context, "show_interval", interval);
    }
}
