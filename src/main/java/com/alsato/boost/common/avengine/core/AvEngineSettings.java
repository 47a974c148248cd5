/*
 * Stand-in for the outside antivirus engine SDK, which is not served here: the engine's own
 * settings, kept in shared preferences.
 */
package com.alsato.boost.common.avengine.core;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Engine settings: realtime protection scans each newly installed app.
 */
public final class AvEngineSettings {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("av_engine");

    private AvEngineSettings() {
    }

    public static boolean isRealtimeProtectionEnabled(Context context) {
        return store.getBoolean(context, "realtime_protection_enabled", true);
    }

    public static void setRealtimeProtectionEnabled(Context context, boolean enabled) {
        store.putBoolean(context, "realtime_protection_enabled", enabled);
    }
}
