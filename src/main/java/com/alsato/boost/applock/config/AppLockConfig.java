package com.alsato.boost.applock.config;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * App lock settings, kept in shared preferences.
 */
public final class AppLockConfig {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("app_lock");

    /**
     * App lock is off until the user sets it up.
     */
    public static boolean isEnabled(Context context) {
        return store.getBoolean(context, "app_lock_enabled", false);
    }
}
