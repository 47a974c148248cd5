/*
 * Keeps a per-package whitelist flag in private SharedPreferences, one boolean per package name.
 */
package com.alsato.boost.notificationclean.core.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The per-app whitelist: notifications of the packages kept here are never cleaned.
 */
public final class NotificationCleanFilter {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("notification_clean_filter", Context.MODE_PRIVATE);
    }

    public static boolean isWhitelisted(Context context, String packageName) {
        // A package with no key counts as not whitelisted, so it is cleaned.
        return getPrefs(context).getBoolean(packageName, false);
    }

    public static void setWhitelisted(Context context, String packageName, boolean whitelisted) {
        // Un-whitelisting deletes the key instead of storing false, so this class only ever writes
        // true values and removePackage serves both paths.
        if (whitelisted) {
            getPrefs(context).edit().putBoolean(packageName, true).apply();
        } else {
            removePackage(context, packageName);
        }
    }

    public static void removePackage(Context context, String packageName) {
        getPrefs(context).edit().remove(packageName).apply();
    }
}
