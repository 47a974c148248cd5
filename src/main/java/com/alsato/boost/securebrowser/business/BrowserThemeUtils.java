package com.alsato.boost.securebrowser.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.alsato.boost.R;
import com.alsato.boost.securebrowser.ui.activity.WebBrowserActivity;

/**
 * The browser's colours in light and dark mode, and its home-screen shortcut.
 */
public final class BrowserThemeUtils {
    private BrowserThemeUtils() {
    }

    public static int getBackgroundColor(Context context) {
        return ContextCompat.getColor(context, BrowserUtils.isDarkModeEnabled(context) ? R.color.al : R.color.ak);
    }

    public static int getSearchBarBackground(Context context) {
        return BrowserUtils.isDarkModeEnabled(context) ? R.drawable.browser_search_bar_dark : R.drawable.browser_search_bar_light;
    }

    public static int getBackgroundDrawableRes(Context context) {
        return BrowserUtils.isDarkModeEnabled(context) ? R.drawable.browser_bar_dark : R.drawable.browser_bar_light;
    }

    /**
     * Asks the launcher to pin a shortcut that opens the browser; launchers that cannot pin get
     * nothing.
     */
    public static void createBrowserShortcut(Activity activity) {
        if (activity == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            return;
        }
        Intent intent = new Intent(activity, WebBrowserActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, "secure_browser")
                .setIcon(IconCompat.createWithResource(activity, R.drawable.n4))
                .setShortLabel(activity.getString(R.string.a0e))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
    }
}
