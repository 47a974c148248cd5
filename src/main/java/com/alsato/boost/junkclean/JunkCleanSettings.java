package com.alsato.boost.junkclean;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Junk clean settings, kept in shared preferences.
 */
public final class JunkCleanSettings {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("junk_clean");

    /**
     * Bytes cleaned in all junk cleans together; 0 before the first.
     */
    public static long getCleanedJunkSize(Context context) {
        return store.getLong(context, "cleaned_junk_size", 0);
    }

    /**
     * Returns 0 when junk was never cleaned.
     */
    public static long getLastCleanTime(Context context) {
        return store.getLong(context, "last_clean_time", 0);
    }

    public static boolean setLastCleanTime(Context context, long time) {
        return store.putLong(context, "last_clean_time", time);
    }

    public static synchronized boolean addCleanedJunkSize(Context context, long size) {
        return store.putLong(context, "cleaned_junk_size", getCleanedJunkSize(context) + size);
    }

    /**
     * Turns the reminder for piled-up junk on or off.
     */
    public static boolean setReminderEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "reminder_enabled", enabled);
    }

    /**
     * The junk size that triggers the reminder, as an index into the size list.
     */
    public static boolean setReminderSize(Context context, int sizeIndex) {
        return store.putInt(context, "reminder_size", sizeIndex);
    }
}
