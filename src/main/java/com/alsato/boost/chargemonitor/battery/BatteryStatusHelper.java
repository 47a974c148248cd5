/*
 * Reads the battery state on demand from the system's sticky battery broadcast, without keeping a
 * receiver. Each public method fetches that broadcast afresh. getBatteryInfo combines its extras
 * with the BatteryManager charge counter and turns the coded values into display text.
 */
package com.alsato.boost.chargemonitor.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.alsato.boost.R;

/**
 * Reads the battery state from the system's sticky battery broadcast.
 */
public final class BatteryStatusHelper {

    /**
     * What the device status screen shows of the battery.
     */
    public static final class BatteryInfo {
        /**
         * Null when the broadcast carries no technology extra.
         */
        public String technology;
        /**
         * mAh.
         */
        public int capacity;
        /**
         * mAh.
         */
        public int remainingCapacity;
        /**
         * mV.
         */
        public int voltage;
        /**
         * °C.
         */
        public int temperature;
        public String health;
        public String chargeStatus;
        public String powerSource;
    }

    /**
     * Registering a null receiver registers nothing and just returns the last sticky battery
     * broadcast, or null if there is none.
     */
    private static Intent getBatteryIntent(Context context) {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Battery level in percent, or -1 when the system has not sent a battery broadcast yet.
     */
    public static int getBatteryPercent(Context context) {
        Intent batteryIntent = getBatteryIntent(context);
        if (batteryIntent == null) {
            return -1;
        }
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the level to percent with integer division. For example, level 150 on scale 200
        // gives 75, and level 37 on scale 100 gives 37. A missing level or a scale of zero or
        // below gives -1 rather than dividing.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /**
     * False when the system has not sent a battery broadcast yet.
     */
    public static boolean isCharging(Context context) {
        Intent batteryIntent = getBatteryIntent(context);
        if (batteryIntent == null) {
            return false;
        }
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so a plugged-in full phone still reports true.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Battery temperature in °C, or 0 when the system has not sent a battery broadcast yet.
     */
    public static int getBatteryTemperature(Context context) {
        Intent batteryIntent = getBatteryIntent(context);
        // The extra is in tenths of a degree and integer division drops the fraction, so 367
        // becomes 36.
        return batteryIntent == null ? 0 : batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }

    /**
     * Null when the system has not sent a battery broadcast yet.
     */
    public static BatteryInfo getBatteryInfo(Context context) {
        Intent batteryIntent = getBatteryIntent(context);
        if (batteryIntent == null) {
            return null;
        }
        BatteryInfo info = new BatteryInfo();
        info.technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        info.voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // Same tenths-to-degrees conversion as getBatteryTemperature, so 312 becomes 31.
        info.temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;

        // The charge counter is in µAh; the full capacity follows from it and the level.
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The charge counter is read from the battery service rather than the broadcast.
        int chargeCounter = batteryManager == null ? 0 : batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        // Negative counter values, which the property returns when it is unsupported, become 0.
        // Otherwise µAh become mAh, so 2,500,000 becomes 2500.
        info.remainingCapacity = Math.max(chargeCounter, 0) / 1000;
        int percent = getBatteryPercent(context);
        // Full capacity is estimated from the remaining charge and the level. For example, 1500
        // mAh at 50 % gives 1500 * 100 / 50 = 3000. A level of 0 or -1 gives 0 instead of
        // dividing.
        info.capacity = percent > 0 ? info.remainingCapacity * 100 / percent : 0;

        switch (batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                info.health = context.getString(R.string.chargemonitor_health_good);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                info.health = context.getString(R.string.chargemonitor_health_overheat);
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                info.health = context.getString(R.string.chargemonitor_health_cold);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
            // Dead, over-voltage and unspecified failure all share the one "bad" text.
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                info.health = context.getString(R.string.chargemonitor_health_bad);
                break;
            default:
                info.health = context.getString(R.string.chargemonitor_unknown);
                break;
        }
        switch (batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                info.chargeStatus = context.getString(R.string.chargemonitor_status_charging);
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                info.chargeStatus = context.getString(R.string.chargemonitor_status_full);
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            // "Not charging" is shown the same as discharging.
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                info.chargeStatus = context.getString(R.string.chargemonitor_status_discharging);
                break;
            default:
                info.chargeStatus = context.getString(R.string.chargemonitor_unknown);
                break;
        }
        switch (batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                // AC and USB are fixed strings; only wireless and battery come from resources.
                info.powerSource = "AC";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                info.powerSource = "USB";
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                info.powerSource = context.getString(R.string.chargemonitor_source_wireless);
                break;
            // When unplugged the extra is 0, which falls here and is shown as running on battery.
            default:
                info.powerSource = context.getString(R.string.chargemonitor_source_battery);
                break;
        }
        return info;
    }
}
