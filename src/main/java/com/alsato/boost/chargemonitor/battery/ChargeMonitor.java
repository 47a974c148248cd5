package com.alsato.boost.chargemonitor.battery;

import android.content.Context;
import android.graphics.Color;

import org.greenrobot.eventbus.EventBus;

/**
 * Follows the charging sessions, one per process.
 */
public class ChargeMonitor {
    private static ChargeMonitor instance;

    public Context context;
    public long chargeStartTime;

    /**
     * Posted when charging starts or stops.
     */
    public static class ChargeStatusChangedEvent {
        public boolean charging;

        public ChargeStatusChangedEvent(boolean charging) {
            this.charging = charging;
        }
    }

    private ChargeMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChargeMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ChargeMonitor(context);
        }
        return instance;
    }

    public void enableChargeMonitor() {
        ChargeMonitorPrefs.setChargeMonitorEnabled(context, true);
    }

    /**
     * Opens a charging session now.
     */
    public void startCharging() {
        chargeStartTime = System.currentTimeMillis();
        EventBus.getDefault().post(new ChargeStatusChangedEvent(true));
    }

    /**
     * Red below 20 %, orange below 50 %, green from 50 %.
     */
    public static int getBatteryLevelColor(int percent) {
        if (percent < 20) {
            return Color.parseColor("#F44336");
        } else if (percent < 50) {
            return Color.parseColor("#FF9800");
        }
        return Color.parseColor("#4CAF50");
    }
}
