/*
 * Static getters and setters for App Diary preferences, all kept in one SharedPrefsProxy named
 * "app_diary". Each setter returns the proxy's put result.
 */
package com.alsato.boost.appdiary.settings;

import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Settings for product App Diary.
 */
public final class AppDiarySettings {
    private static final SharedPrefsProxy prefs = new SharedPrefsProxy("app_diary");

    public static boolean isDailyReportEnabled(Context context) {
        // Defaults to true, so the daily report stays on until setDailyReportEnabled(false) is
        // called, as ConfirmDisableReportDialogFragment does.
        return prefs.getBoolean(context, "daily_report_enabled", true);
    }

    public static boolean setDailyReportEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "daily_report_enabled", enabled);
    }

    /**
     * @return the last report day of year, -1 by default.
     */
    public static int getLastReportDayOfYear(Context context) {
        return prefs.getInt(context, "last_report_day_of_year", -1);
    }

    public static boolean setLastReportDayOfYear(Context context, int day) {
        return prefs.putInt(context, "last_report_day_of_year", day);
    }

    public static String getDailyReportTime(Context context) {
        // Stored and returned as a plain string, with no parsing or format check here. Returns
        // "20:00" when never set.
        return prefs.getString(context, "daily_report_time", "20:00");
    }

    public static boolean setDailyReportTime(Context context, String time) {
        return prefs.putString(context, "daily_report_time", time);
    }

    public static boolean hasEnteredAppDiary(Context context) {
        // Despite its getter-like name, this writes true to has_entered_app_diary and returns the
        // write result.
        return prefs.putBoolean(context, "has_entered_app_diary", true);
    }
}
