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

    public static boolean setNotificationToolbarEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "notification_toolbar_enabled", enabled);
    }

    public static int getNotificationToolbarStyle(Context context) {
        return store.getInt(context, "notification_toolbar_style", 1);
    }

    public static boolean setNotificationToolbarStyle(Context context, int style) {
        return store.putInt(context, "notification_toolbar_style", style);
    }
}
