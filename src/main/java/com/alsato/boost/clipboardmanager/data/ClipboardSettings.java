package com.alsato.boost.clipboardmanager.data;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Clipboard manager settings, kept in shared preferences.
 */
public final class ClipboardSettings {
    private static final SharedPrefsProxy store = new SharedPrefsProxy("clipboard_manager");

    /**
     * The monitor is off until the user turns it on in the clipboard manager.
     */
    public static boolean isClipboardMonitorEnabled(Context context) {
        return store.getBoolean(context, "clipboard_monitor_enabled", false);
    }
}
