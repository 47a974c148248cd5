/*
 * Reacts to the system's power connected and power disconnected broadcasts by driving the shared
 * ChargeMonitor instance. On connect it notifies the monitor, stores zero as the charge start time
 * and shows a charge report when a network is available. On disconnect it stops battery
 * monitoring, closes the open charge record with the current time and battery percent, and saves
 * it.
 */
package com.alsato.boost.chargemonitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.chargemonitor.battery.BatteryStatusHelper;
import com.alsato.boost.chargemonitor.battery.ChargeMonitor;
import com.alsato.boost.chargemonitor.battery.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.battery.DebugLogger;
import com.welvelix.common.Logger2;
import com.welvelix.common.util.NetworkUtils;

public class PowerConnectionReceiver extends BroadcastReceiver {
    private static final Logger2 log = Logger2.createLogger(PowerConnectionReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        log.info("PowerConnectionReceiver onReceive: " + action);

        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            ChargeMonitor chargeMonitor = ChargeMonitor.getInstance(context);
            chargeMonitor.onPowerConnected();
            // This runs after onPowerConnected, so the stored start time is zero when this branch
            // ends.
            ChargeMonitorPrefs.setChargeStartTime(chargeMonitor.context, 0);

            if (NetworkUtils.isNetworkAvailable(chargeMonitor.context)) {
                chargeMonitor.showChargeReport();
            }
            DebugLogger.log("Power Connect");
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            ChargeMonitor chargeMonitor = ChargeMonitor.getInstance(context);
            chargeMonitor.batteryInfoMonitor.stop();
            // Close the current charge record with the end time and battery level
            if (chargeMonitor.chargeRecord != null) {
                chargeMonitor.chargeRecord.endTime = System.currentTimeMillis();
                chargeMonitor.chargeRecord.endPercent = BatteryStatusHelper.getBatteryPercent(chargeMonitor.context);
            }
            chargeMonitor.saveChargeRecord();
            DebugLogger.log("Power Disconnect");
        } else {
            // Any other action is only logged, and no charge state changes.
            log.warn("Unknown action");
        }
    }
}
