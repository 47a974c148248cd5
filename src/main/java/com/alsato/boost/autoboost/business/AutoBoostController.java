package com.alsato.boost.autoboost.business;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Auto boost settings and state.
 */
public final class AutoBoostController {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("auto_boost");

    /**
     * Minimum time between two auto boost prompts, from the remote config.
     */
    public static boolean setShowInterval(Context context, long interval) {
        return store.putLong(context, "show_interval", interval);
    }
}
