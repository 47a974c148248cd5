package com.alsato.boost.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.R;

import java.util.Locale;

/**
 * The languages picked in ChooseLanguageActivity: codes such as "de" or "zh_TW", where null means
 * following the system setting.
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    /**
     * "zh_TW" gives Locale("zh", "TW"); null or empty gives the system default.
     */
    public static Locale toLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            return Locale.getDefault();
        }
        String[] parts = language.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * The language's name in that language, for example "Deutsch" for "de"; null gives the
     * "follow system" label.
     */
    public static String getLanguageDisplayName(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return context.getString(R.string.language_follow_system);
        }
        Locale locale = toLocale(language);
        String name = locale.getDisplayName(locale);
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
