/*
 * Static getters and setters over a single SharedPrefsProxy named "reminder", holding one int
 * frequency and one boolean per feature reminder. Getters fall back to the defaults when nothing
 * is stored. Each setter returns the result of the proxy's put call.
 */
package com.alsato.boost.main.config;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Which feature reminders the user wants and how often, kept in shared preferences. Every
 * reminder is on until the user turns it off; the frequency is an index into the frequency list,
 * 0 by default.
 */
public final class ReminderSettings {
    /**
     * All reminder keys share this one store, so any new reminder needs a key that is unique
     * within it.
     */
    private static final SharedPrefsProxy store = new SharedPrefsProxy("reminder");

    /**
     * Returns the stored index as it is; no range check against the frequency list is made here.
     */
    public static int getReminderFrequency(Context context) {
        return store.getInt(context, "reminder_frequency", 0);
    }

    /**
     * MainNavigator.setReminderFrequency writes through this method and ignores the returned flag.
     */
    public static boolean setReminderFrequency(Context context, int frequency) {
        return store.putInt(context, "reminder_frequency", frequency);
    }

    public static boolean isPhoneBoostReminderEnabled(Context context) {
        // Defaulting to true means a user who never touched the switch still gets the reminder.
        // The other reminders below follow the same rule.
        return store.getBoolean(context, "phone_boost_reminder", true);
    }

    public static boolean setPhoneBoostReminderEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "phone_boost_reminder", enabled);
    }

    public static boolean isCpuCoolerReminderEnabled(Context context) {
        return store.getBoolean(context, "cpu_cooler_reminder", true);
    }

    public static boolean setCpuCoolerReminderEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "cpu_cooler_reminder", enabled);
    }

    public static boolean isBatterySaverReminderEnabled(Context context) {
        return store.getBoolean(context, "battery_saver_reminder", true);
    }

    public static boolean setBatterySaverReminderEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "battery_saver_reminder", enabled);
    }

    public static boolean isApkInstallReminderEnabled(Context context) {
        return store.getBoolean(context, "apk_install_reminder", true);
    }

    public static boolean setApkInstallReminderEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "apk_install_reminder", enabled);
    }

    public static boolean isUninstallAppsReminderEnabled(Context context) {
        return store.getBoolean(context, "uninstall_apps_reminder", true);
    }

    public static boolean setUninstallAppsReminderEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "uninstall_apps_reminder", enabled);
    }
}
