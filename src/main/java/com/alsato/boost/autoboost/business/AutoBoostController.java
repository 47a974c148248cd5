package com.alsato.boost.autoboost.business;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Auto boost settings and state.
 */
public final class AutoBoostController {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("auto_boost");

    /**
     * Auto boost is off until the user turns it on.
     */
    public static boolean isAutoBoostEnabled(Context context) {
        return store.getBoolean(context, "auto_boost_enabled", false);
    }

    public static boolean setAutoBoostEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "auto_boost_enabled", enabled);
    }

    /**
     * Minimum time between two auto boost prompts, from the remote config.
     */
    public static boolean setShowInterval(Context context, long interval) {
        return store.putLong(context, "show_interval", interval);
    }
}
