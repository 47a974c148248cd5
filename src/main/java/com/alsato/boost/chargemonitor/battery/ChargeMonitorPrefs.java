/*
 * Stores the charge monitor's settings and state in one named shared preferences store, with a
 * getter and setter for each key. The getters' defaults decide behaviour until something is saved:
 * the monitor starts off, the report and alert start on, and quiet time defaults to 22:00–7:00.
 * The last closed charging session is kept as four separate keys, written together and read back
 * as one ChargeRecord.
 */
package com.alsato.boost.chargemonitor.battery;

import android.content.Context;
import android.net.Uri;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Charge monitor settings, kept in shared preferences. Times of day are ms from midnight.
 */
public final class ChargeMonitorPrefs {
    /**
     * All keys below live in this one store named "charge_monitor".
     */
    private static final SharedPrefsProxy store = new SharedPrefsProxy("charge_monitor");

    /**
     * The charge monitor is off until the user turns it on.
     */
    public static boolean isChargeMonitorEnabled(Context context) {
        return store.getBoolean(context, "charge_monitor_enabled", false);
    }

    public static boolean setChargeMonitorEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "charge_monitor_enabled", enabled);
    }

    public static boolean isChargeReportEnabled(Context context) {
        // On by default, but reports only appear once the monitor itself is enabled.
        return store.getBoolean(context, "charge_report_enabled", true);
    }

    public static boolean setChargeReportEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "charge_report_enabled", enabled);
    }

    public static boolean isOverchargeAlertEnabled(Context context) {
        // On by default; like the report, it only takes effect while the monitor is enabled.
        return store.getBoolean(context, "overcharge_alert_enabled", true);
    }

    public static boolean setOverchargeAlertEnabled(Context context, boolean enabled) {
        return store.putBoolean(context, "overcharge_alert_enabled", enabled);
    }

    /**
     * When the overcharge alert of this charging session sounded, 0 until it does; plugging in
     * clears it.
     */
    public static long getChargeStartTime(Context context) {
        // ChargeMonitor.onBatteryChanged sounds the full-battery alert only while this is 0 and
        // then sets it to the current time, so the alert sounds at most once until the value is
        // cleared.
        return store.getLong(context, "charge_start_time", 0);
    }

    public static boolean setChargeStartTime(Context context, long time) {
        return store.putLong(context, "charge_start_time", time);
    }

    /**
     * Minimum time between two charge reports, from the remote config (5 min until it sets it).
     */
    public static long getChargeReportInterval(Context context) {
        // The default is 5 * 60 * 1000 = 300,000 ms.
        return store.getLong(context, "charge_report_interval", 5 * 60 * 1000L);
    }

    public static boolean setChargeReportInterval(Context context, long interval) {
        return store.putLong(context, "charge_report_interval", interval);
    }

    public static long getLastChargeReportTime(Context context) {
        return store.getLong(context, "last_charge_report_time", 0);
    }

    public static boolean setLastChargeReportTime(Context context, long time) {
        return store.putLong(context, "last_charge_report_time", time);
    }

    /**
     * How often the charging speed is sampled.
     */
    public static long getChargeMonitorInterval(Context context) {
        // The default is 60 * 1000 = 60,000 ms, one sample a minute.
        return store.getLong(context, "charge_monitor_interval", 60 * 1000L);
    }

    public static boolean setChargeMonitorInterval(Context context, long interval) {
        return store.putLong(context, "charge_monitor_interval", interval);
    }

    public static long getLastOverchargeAlertTime(Context context) {
        return store.getLong(context, "last_overcharge_alert_time", 0);
    }

    public static boolean setLastOverchargeAlertTime(Context context, long time) {
        return store.putLong(context, "last_overcharge_alert_time", time);
    }

    /**
     * 22:00 until the user sets it.
     */
    public static long getQuietStartTime(Context context) {
        // The default is 22 * 3600 * 1000 = 79,200,000 ms after midnight.
        return store.getLong(context, "quiet_start_time", 22 * 3600 * 1000L);
    }

    public static boolean setQuietStartTime(Context context, long time) {
        return store.putLong(context, "quiet_start_time", time);
    }

    /**
     * 7:00 until the user sets it.
     */
    public static long getQuietEndTime(Context context) {
        // The default is 7 * 3600 * 1000 = 25,200,000 ms. That is earlier than the start, so
        // ChargeMonitor.isInQuietTime treats the window as spanning midnight.
        return store.getLong(context, "quiet_end_time", 7 * 3600 * 1000L);
    }

    public static boolean setQuietEndTime(Context context, long time) {
        return store.putLong(context, "quiet_end_time", time);
    }

    /**
     * The battery level the charge monitor uses instead of the real one, or -1 for none.
     */
    public static int getFakeBatteryPercent(Context context) {
        // ChargeMonitor.getBatteryPercent uses any stored value of 0 or more in place of the real
        // level, so only a negative value means "use the real battery".
        return store.getInt(context, "fake_battery_percent", -1);
    }

    public static boolean setFakeBatteryPercent(Context context, int percent) {
        return store.putInt(context, "fake_battery_percent", percent);
    }

    /**
     * Null until one is chosen; "content://none" is silent.
     */
    public static Uri getRingtoneUri(Context context) {
        String uri = store.getString(context, "ringtone_uri", null);
        return uri == null ? null : Uri.parse(uri);
    }

    public static boolean setRingtoneUri(Context context, Uri uri) {
        return store.putString(context, "ringtone_uri", uri == null ? null : uri.toString());
    }

    /**
     * The last closed charging session, or null.
     */
    public static ChargeRecord getLastChargeRecord(Context context) {
        long startTime = store.getLong(context, "last_record_start_time", 0);
        // A start time of 0 or less means no session has been saved yet.
        if (startTime <= 0) {
            return null;
        }
        // The percentages fall back to 0 if their keys are missing.
        ChargeRecord record = new ChargeRecord(startTime, store.getInt(context, "last_record_start_percent", 0));
        record.endTime = store.getLong(context, "last_record_end_time", 0);
        record.endPercent = store.getInt(context, "last_record_end_percent", 0);
        return record;
    }

    public static void setLastChargeRecord(Context context, ChargeRecord record) {
        // All four values go through one editor and a single apply, so they are stored together;
        // getLastChargeRecord rebuilds the record from them.
        store.getEditor(context)
                .putLong("last_record_start_time", record.startTime)
                .putInt("last_record_start_percent", record.startPercent)
                .putLong("last_record_end_time", record.endTime)
                .putInt("last_record_end_percent", record.endPercent)
                .apply();
    }
}
