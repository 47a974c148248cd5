package com.alsato.boost.toolbar;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Notification toolbar settings, kept in shared preferences.
 */
public final class ToolbarSettings {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("toolbar");

    /**
     * The toolbar is on until the user turns it off.
     */
    public static boolean isEnabled(Context context) {
        return store.getBoolean(context, "notification_toolbar_enabled", true);
    }

    public static boolean setEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "notification_toolbar_enabled", enabled);
    }

    /**
     * 1 follows the system, 2 is white, 3 is dark.
     */
    public static int getTheme(Context context) {
        return store.getInt(context, "notification_toolbar_style", 1);
    }

    public static boolean setTheme(Context context, int theme) {
        return store.putInt(context, "notification_toolbar_style", theme);
    }
}
