/*
 * Stores the lock screen's two switches, hiding the pattern path and the random password keyboard,
 * as booleans in the "app_lock_screen" preference store that all four methods share; each getter
 * reads the store afresh and each setter writes straight to it.
 */
package com.alsato.boost.applock.business.lockingscreen;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * The lock screen's own options, switched from its menu.
 */
public final class LockingScreenSettings {
    /**
     * Both keys default to false, so either option is off until its setter stores true.
     */
    private static final SharedPrefsProxy store = new SharedPrefsProxy("app_lock_screen");

    private LockingScreenSettings() {
    }

    public static boolean isHidePatternPath(Context context) {
        return store.getBoolean(context, "hide_pattern_path", false);
    }

    public static void setHidePatternPath(Context context, boolean hide) {
        store.putBoolean(context, "hide_pattern_path", hide);
    }

    public static boolean isRandomPasswordKeyboard(Context context) {
        return store.getBoolean(context, "random_password_keyboard", false);
    }

    public static void setRandomPasswordKeyboard(Context context, boolean random) {
        store.putBoolean(context, "random_password_keyboard", random);
    }
}
