package com.alsato.boost.junkclean;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Junk clean settings, kept in shared preferences.
 */
public final class JunkCleanSettings {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("junk_clean");

    /**
     * Returns 0 when junk was never cleaned.
     */
    public static long getLastCleanTime(Context context) {
        return store.getLong(context, "last_clean_time", 0);
    }
}
