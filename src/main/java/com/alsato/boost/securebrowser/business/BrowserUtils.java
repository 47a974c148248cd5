package com.alsato.boost.securebrowser.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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

    public static void onBrowserOpened(Context context) {
        store.putBoolean(context, "feature_opened", true);
    }

    public static boolean isDarkModeEnabled(Context context) {
        return store.getBoolean(context, "dark_mode_enabled", false);
    }

    public static void setDarkModeEnabled(Context context, boolean enabled) {
        store.putBoolean(context, "dark_mode_enabled", enabled);
    }

    public static boolean isBookmarkTipShown(Context context) {
        return store.getBoolean(context, "bookmark_tip_shown", false);
    }

    public static void setBookmarkTipShown(Context context) {
        store.putBoolean(context, "bookmark_tip_shown", true);
    }

    public static boolean isSuggestCreateShortcutShown(Context context) {
        return store.getBoolean(context, "suggest_create_shortcut_shown", false);
    }

    public static void setSuggestCreateShortcutShown(Context context) {
        store.putBoolean(context, "suggest_create_shortcut_shown", true);
    }

    /**
     * Opens the system document picker, with several documents allowed. The calling screen closes
     * right after, so the picked documents go on to the screen that started it for a result.
     */
    public static void openDocumentSelector(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
    }
}
