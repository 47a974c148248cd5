package com.alsato.boost.securebrowser.business;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Secure browser helpers and state.
 */
public final class BrowserUtils {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("secure_browser");

    /**
     * Whether the user has opened the browser at least once; until then its entry carries a badge.
     */
    public static boolean isFeatureOpened(Context context) {
        return store.getBoolean(context, "feature_opened", false);
    }
}
