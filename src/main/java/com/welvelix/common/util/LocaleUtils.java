package com.welvelix.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: {@link #locale} when one is chosen, else the system's.
 */
public final class LocaleUtils {
    public static Locale locale;

    private LocaleUtils() {
    }

    public static Locale getLocale() {
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Puts the chosen locale into the context's resources and the process default.
     */
    public static void applyLocale(Context context) {
        Locale target = getLocale();
        Locale.setDefault(target);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(target);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
