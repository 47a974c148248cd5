package com.alsato.boost.clipboardmanager.data;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Clipboard manager settings, kept in shared preferences.
 */
public final class ClipboardSettings {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("clipboard_manager");

    /**
     * Clips are recorded only while this is on; it is on by default.
     */
    public static boolean isClipboardMonitorEnabled(Context context) {
        return store.getBoolean(context, "clipboard_monitor_enabled", true);
    }
}
