package com.alsato.boost.callassistant.core;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Call assistant settings, kept in shared preferences.
 */
public final class CallAssistantConfig {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("call_assistant");

    public static boolean isEnabled(Context context) {
        return store.getBoolean(context, "enabled", false);
    }

    public static boolean enable(Context context) {
        return store.putBoolean(context, "enabled", true);
    }

    /**
     * Whether the user has opened call assistant at least once; until then its entry carries a
     * badge.
     */
    public static boolean isFeatureOpened(Context context) {
        return store.getBoolean(context, "feature_opened", false);
    }

    public static boolean setFeatureOpened(Context context) {
        return store.putBoolean(context, "feature_opened", true);
    }

    public static boolean isPermissionGranted(Context context) {
        return BlackWhiteListManager.getInstance(context).hasRequiredPermissions();
    }
}
