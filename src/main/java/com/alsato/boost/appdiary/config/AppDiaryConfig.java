package com.alsato.boost.appdiary.config;

import com.alsato.boost.appdiary.business.AppDiaryFeature;

/**
 * App Diary switches read by the developer screens.
 */
public final class AppDiaryConfig {
    private AppDiaryConfig() {
    }

    public static boolean isAppDiaryEnabled() {
        return AppDiaryFeature.isEnabled();
    }
}
