package com.alsato.boost.networkanalysis.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import com.alsato.boost.common.receiver.BroadcastHelper;
import com.alsato.boost.networkanalysis.model.NetworkStateUpdateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The traffic monitor. Once started it compares the device's byte counters each second and posts
 * the upload and download speeds with the current network's name.
 */
public class NetworkAnalysisState {
    private static final long SAMPLE_INTERVAL = 1000;

    public boolean started;
    public long rxBytes;
    public long txBytes;
    public long startTime;
    public Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
            sample();
            handler.postDelayed(this, SAMPLE_INTERVAL);
        }
    };

    public NetworkAnalysisState(Context context) {
        this.context = context;
    }

    public void startMonitoring() {
        handler.removeCallbacks(sampleRunnable);
        handler.postDelayed(sampleRunnable, SAMPLE_INTERVAL);
    }

    void sample() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        long downloadSpeed = Math.max(0, rx - rxBytes) * 1000 / SAMPLE_INTERVAL;
        long uploadSpeed = Math.max(0, tx - txBytes) * 1000 / SAMPLE_INTERVAL;
        rxBytes = rx;
        txBytes = tx;
        String networkName = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            networkName = networkInfo.getTypeName();
        }
        EventBus.getDefault().post(new NetworkStateUpdateEvent(uploadSpeed, downloadSpeed, networkName));
    }

    public void stopMonitoring() {
        handler.removeCallbacks(sampleRunnable);
    }

    /**
     * Pauses the sampling while the screen is off.
     */
    public static class NetworkStateSyncListener implements BroadcastHelper.Listener {
        private final NetworkAnalysisState state;

        public NetworkStateSyncListener(NetworkAnalysisState state) {
            this.state = state;
        }

        @Override
        public void onScreenOn() {
            state.startMonitoring();
        }

        @Override
        public void onScreenOff() {
            state.stopMonitoring();
        }
    }
}
