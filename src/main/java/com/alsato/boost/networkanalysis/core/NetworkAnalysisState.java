package com.alsato.boost.networkanalysis.core;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alsato.boost.common.receiver.BroadcastHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The traffic monitor. Once started it samples the device's byte counters each second (see
 * NetworkSpeedSampler); it pauses while the screen is off. It also keeps when each app was
 * stopped from the network screen.
 */
public class NetworkAnalysisState {
    public boolean started;
    public long rxBytes;
    public long txBytes;
    public long startTime;
    public Context context;
    /**
     * Package name to the elapsed realtime at which the app was stopped.
     */
    public final Map<String, Long> appStartTimeMap = new ConcurrentHashMap<>();
    final Handler handler = new Handler(Looper.getMainLooper());
    private final NetworkSpeedSampler sampler = new NetworkSpeedSampler(this);

    public NetworkAnalysisState(Context context) {
        this.context = context;
    }

    public void startMonitoring() {
        handler.removeCallbacks(sampler);
        handler.postDelayed(sampler, NetworkSpeedSampler.SAMPLE_INTERVAL);
    }

    public void stopMonitoring() {
        handler.removeCallbacks(sampler);
    }

    /**
     * Stops the sampling while the screen is off and starts it again, from fresh counters, when
     * the screen comes on.
     */
    public static class NetworkStateSyncListener implements BroadcastHelper.Listener {
        private final NetworkAnalysisState state;

        public NetworkStateSyncListener(NetworkAnalysisState state) {
            this.state = state;
        }

        @Override
        public void onScreenOn() {
            state.rxBytes = TrafficStats.getTotalRxBytes();
            state.txBytes = TrafficStats.getTotalTxBytes();
            state.startTime = SystemClock.elapsedRealtime();
            state.startMonitoring();
        }

        @Override
        public void onScreenOff() {
            state.stopMonitoring();
        }
    }
}
