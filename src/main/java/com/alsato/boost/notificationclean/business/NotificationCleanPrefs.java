package com.alsato.boost.notificationclean.business;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Notification cleaner settings, kept in shared preferences.
 */
public final class NotificationCleanPrefs {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("notification_clean");

    public static boolean isEnabled(Context context) {
        return store.getBoolean(context, "enabled", false);
    }

    /**
     * Whether the home screen should open the notification cleaner once on a later launch.
     */
    public static boolean shouldGuideOnLaunch(Context context) {
        return store.getBoolean(context, "should_guide_on_launch", true);
    }

    public static boolean setShouldGuideOnLaunch(Context context, boolean value) {
        return store.putBoolean(context, "should_guide_on_launch", value);
    }
}
