/*
 * Holds the on/off state of app lock and of its guides as booleans in the "app_lock" preference
 * store, each read with a default of false, so a fresh install has lock, disguise lock and
 * break-in alert off and no guide marked as seen. Each getter pairs with a setter or mark method
 * on the same key. The mark methods only write true, so a guide once marked stays marked.
 * ConfigChangeController reads isEnabled before it wakes the monitor service.
 */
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

    public static void setAppLockEnabled(Context context, boolean enabled) {
        store.putBoolean(context, "app_lock_enabled", enabled);
    }

    /**
     * Set once the first pattern and the first locked apps are saved.
     */
    public static boolean isInitialized(Context context) {
        return store.getBoolean(context, "initialized", false);
    }

    public static void setInitialized(Context context, boolean initialized) {
        store.putBoolean(context, "initialized", initialized);
    }

    /**
     * The usage-access dialog may be declined once it has been shown before.
     */
    public static boolean shouldShowNegativeButton(Context context) {
        // Reads the key that markUsageGuideShown sets: false on the first showing, so no decline
        // button, and true on every later one.
        return store.getBoolean(context, "usage_guide_shown", false);
    }

    public static void markUsageGuideShown(Context context) {
        store.putBoolean(context, "usage_guide_shown", true);
    }

    public static boolean isDisguiseLockGuideShown(Context context) {
        return store.getBoolean(context, "disguise_lock_guide_done", false);
    }

    public static void markDisguiseLockGuideDone(Context context) {
        store.putBoolean(context, "disguise_lock_guide_done", true);
    }

    public static boolean isDisguiseLockEnabled(Context context) {
        return store.getBoolean(context, "disguise_lock_enabled", false);
    }

    public static void setDisguiseLockEnabled(Context context, boolean enabled) {
        store.putBoolean(context, "disguise_lock_enabled", enabled);
    }

    public static boolean isBreakInAlertGuideShown(Context context) {
        return store.getBoolean(context, "break_in_alert_guide_shown", false);
    }

    /**
     * Takes no flag and always writes true; nothing here marks the guide unseen again.
     */
    public static void setBreakInAlertGuideShown(Context context) {
        store.putBoolean(context, "break_in_alert_guide_shown", true);
    }

    public static boolean isBreakInAlertEnabled(Context context) {
        return store.getBoolean(context, "break_in_alert_enabled", false);
    }

    public static void setBreakInAlertEnabled(Context context, boolean enabled) {
        store.putBoolean(context, "break_in_alert_enabled", enabled);
    }
}
