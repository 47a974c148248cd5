/*
 * Listens to battery broadcasts while charging and forwards each one to the charge monitor.
 * Registering twice is prevented, and stopping makes a later start possible again.
 */
package com.alsato.boost.chargemonitor.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows the battery broadcasts while charging and hands each one to the charge monitor.
 */
public class BatteryInfoMonitor {
    private final ChargeMonitor chargeMonitor;
    /**
     * Null while stopped; start and stop use this to tell whether a receiver is registered.
     */
    private BroadcastReceiver receiver;

    BatteryInfoMonitor(ChargeMonitor chargeMonitor) {
        this.chargeMonitor = chargeMonitor;
    }

    public void start() {
        // Repeated starts do nothing, so a receiver is never registered twice.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                chargeMonitor.onBatteryChanged();
            }
        };
        // The battery broadcast is sticky, so registering delivers the current state at once and
        // onBatteryChanged runs soon after start.
        chargeMonitor.context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void stop() {
        if (receiver != null) {
            chargeMonitor.context.unregisterReceiver(receiver);
            // Clearing the field lets the next start register a new receiver.
            receiver = null;
        }
    }
}
