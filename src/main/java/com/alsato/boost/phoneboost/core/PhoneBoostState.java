/*
 * Samples the memory on the main looper every five seconds once started, stores each sample in the
 * controller singleton and posts a MemoryUsageEvent with the used percent. startMonitoring and
 * stopMonitoring both clear any pending run, so repeated starts never leave two sampling loops.
 * The nested listener ties the loop to the screen turning on and off.
 */
package com.alsato.boost.phoneboost.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alsato.boost.common.receiver.BroadcastHelper;
import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.MemoryUsage;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;
import com.welvelix.common.Logger2;

import org.greenrobot.eventbus.EventBus;

/**
 * The memory monitor. Once started it samples the memory every few seconds, keeps the sample in
 * PhoneBoostController and posts a MemoryUsageEvent.
 */
public class PhoneBoostState {
    private static final Logger2 LOG = Logger2.createLogger(PhoneBoostState.class);
    /**
     * In milliseconds.
     */
    private static final long SAMPLE_INTERVAL = 5000;

    public boolean started;
    public long startTime;
    public Context context;
    /**
     * Bound to the main looper, so sampling runs on the UI thread whichever thread starts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
            sample();
            // Reschedules itself after each sample, so the loop goes on until removeCallbacks
            // clears it.
            handler.postDelayed(this, SAMPLE_INTERVAL);
        }
    };

    public PhoneBoostState(Context context) {
        this.context = context;
    }

    public void startMonitoring() {
        LOG.debug("==> startMonitoring");
        // Clears a pending run first, so a second start restarts the loop rather than doubling it.
        // The first sample runs at once.
        handler.removeCallbacks(sampleRunnable);
        handler.post(sampleRunnable);
    }

    public void stopMonitoring() {
        handler.removeCallbacks(sampleRunnable);
    }

    void sample() {
        MemoryUsage memoryUsage = PhoneBoostController.readMemoryUsage(context);
        // Overwrites the controller's field, so readers there see the latest sample.
        PhoneBoostController.getInstance(context).memoryUsage = memoryUsage;
        EventBus.getDefault().post(new MemoryUsageEvent(memoryUsage.getUsedPercent()));
    }

    /**
     * Pauses the sampling while the screen is off.
     */
    public static class PhoneBoostSyncListener implements BroadcastHelper.Listener {
        private final PhoneBoostState state;

        public PhoneBoostSyncListener(PhoneBoostState state) {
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
