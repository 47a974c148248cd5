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

    /**
     * The debug interval when one is set, else the show interval (30 min until the config sets
     * it), in ms.
     */
    public static long getAutoBoostInterval(Context context) {
        long debugInterval = getDebugAutoBoostInterval(context);
        if (debugInterval > 0) {
            return debugInterval;
        }
        return store.getLong(context, "show_interval", 30 * 60 * 1000L);
    }

    /**
     * In ms; 0 or less means no debug interval.
     */
    public static long getDebugAutoBoostInterval(Context context) {
        return store.getLong(context, "debug_interval", -1);
    }

    public static boolean setDebugAutoBoostInterval(Context context, long interval) {
        return store.putLong(context, "debug_interval", interval);
    }

    /**
     * When the last auto boost scan ran, or 0.
     */
    public static long getLastAutoBoostTime(Context context) {
        return store.getLong(context, "last_auto_boost_time", 0);
    }

    public static boolean setLastAutoBoostTime(Context context, long time) {
        return store.putLong(context, "last_auto_boost_time", time);
    }
}
