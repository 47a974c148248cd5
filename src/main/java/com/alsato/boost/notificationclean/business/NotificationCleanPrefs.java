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

    public static boolean setEnabled(Context context, boolean value) {
        return store.putBoolean(context, "enabled", value);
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

    /**
     * While set, the main screen shows the "cleaner is on" header.
     */
    public static boolean isRemindOpenSuccess(Context context) {
        return store.getBoolean(context, "remind_open_success", false);
    }

    public static boolean setRemindOpenSuccess(Context context, boolean value) {
        return store.putBoolean(context, "remind_open_success", value);
    }

    /**
     * Set by the guide when it sends the user to grant notification access; the listener opens the
     * main screen once access is granted and clears it.
     */
    public static boolean shouldOpenAfterGranted(Context context) {
        return store.getBoolean(context, "open_after_granted", false);
    }

    public static boolean setOpenAfterGranted(Context context, boolean value) {
        return store.putBoolean(context, "open_after_granted", value);
    }

    public static boolean isDebugEnabled(Context context) {
        return store.getBoolean(context, "debug_enabled", false);
    }

    public static boolean setDebugEnabled(Context context, boolean value) {
        return store.putBoolean(context, "debug_enabled", value);
    }
}
