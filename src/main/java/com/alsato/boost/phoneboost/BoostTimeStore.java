package com.alsato.boost.phoneboost;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Phone boost times, kept in shared preferences.
 */
public final class BoostTimeStore {

    private static final SharedPrefsProxy store = new SharedPrefsProxy("phone_boost");

    /**
     * Returns 0 when no boost has been recorded yet.
     */
    public static long getLastBoostTime(Context context) {
        return store.getLong(context, "last_boost_time", 0);
    }

    public static boolean setLastBoostTime(Context context, long time) {
        return store.putLong(context, "last_boost_time", time);
    }

    public static boolean setLastBoostCheckTime(Context context, long time) {
        return store.putLong(context, "last_boost_check_time", time);
    }
}
