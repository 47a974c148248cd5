/*
 * Measures upload and download speed once a second while posted on the monitor's main-thread
 * handler. Each run samples and then reposts itself, so it keeps going until the state removes its
 * callbacks. It shares rxBytes, txBytes and startTime with the state: each sample reads them as
 * the previous counters and overwrites them, so the next speed covers only the time since this
 * sample. Results go out as NetworkStateUpdateEvent on the default EventBus.
 */
package com.alsato.boost.networkanalysis.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.alsato.boost.networkanalysis.model.NetworkStateUpdateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * One sample each second: the bytes moved since the last sample give the speeds, which are posted
 * with the current network's name.
 */
public final class NetworkSpeedSampler implements Runnable {
    static final long SAMPLE_INTERVAL = 1000;

    private final NetworkAnalysisState state;

    NetworkSpeedSampler(NetworkAnalysisState state) {
        this.state = state;
    }

    @Override
    public void run() {
        sample();
        // The repost comes after the sample, so the second is counted from the end of the work.
        state.handler.postDelayed(this, SAMPLE_INTERVAL);
    }

    private void sample() {
        long now = SystemClock.elapsedRealtime();
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        // Two samples in the same millisecond would give 0; the floor of 1 keeps the division
        // defined.
        long elapsed = Math.max(1, now - state.startTime);
        long downloadSpeed = speed(rx, state.rxBytes, elapsed);
        long uploadSpeed = speed(tx, state.txBytes, elapsed);
        state.rxBytes = rx;
        state.txBytes = tx;
        state.startTime = now;
        EventBus.getDefault().post(new NetworkStateUpdateEvent(uploadSpeed, downloadSpeed, getNetworkName(state.context)));
    }

    /**
     * Bytes per second; 0 where the counters are unsupported or were reset.
     */
    private static long speed(long current, long last, long elapsedMs) {
        // A current value below the last one means the counters went back, and the difference
        // would be negative.
        if (current == TrafficStats.UNSUPPORTED || last == TrafficStats.UNSUPPORTED || current < last) {
            return 0;
        }
        // Scaling to per second before dividing keeps precision: 1,500,000 new bytes over 1,500 ms
        // gives 1,500,000 × 1000 / 1500 = 1,000,000 bytes per second.
        return (current - last) * 1000 / elapsedMs;
    }

    /**
     * The Wi-Fi network's name, the kind of any other network, or empty when offline.
     */
    private static String getNetworkName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "";
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
            // An SSID the system cannot read comes back as the unknown placeholder; then, like a
            // missing or empty name, the code falls through to the type name. Quoted names lose
            // their quotes.
            if (ssid != null && !ssid.isEmpty() && !WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return ssid.replace("\"", "");
            }
        }
        return networkInfo.getTypeName();
    }
}
