package com.alsato.boost.chargemonitor.battery;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Samples the battery level every charge monitor interval while charging, for the charging speed.
 */
public class ChargeSpeedSampler {
    private final ChargeMonitor chargeMonitor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long firstTime;
    private int firstPercent = -1;
    private long lastTime;
    private int lastPercent;
    private boolean running;

    private final Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
            sample();
            handler.postDelayed(this, ChargeMonitorPrefs.getChargeMonitorInterval(chargeMonitor.context));
        }
    };

    ChargeSpeedSampler(ChargeMonitor chargeMonitor) {
        this.chargeMonitor = chargeMonitor;
    }

    public void start() {
        if (!running) {
            running = true;
            sampleRunnable.run();
        }
    }

    /**
     * Stops sampling and forgets the samples.
     */
    public void reset() {
        handler.removeCallbacks(sampleRunnable);
        running = false;
        firstPercent = -1;
    }

    private void sample() {
        int percent = chargeMonitor.getBatteryPercent();
        if (percent < 0) {
            return;
        }
        lastTime = SystemClock.elapsedRealtime();
        lastPercent = percent;
        if (firstPercent < 0) {
            firstTime = lastTime;
            firstPercent = percent;
        }
    }

    /**
     * How long one percent took over the samples so far, or -1 while the level has not risen.
     */
    public long getMillisPerPercent() {
        if (firstPercent < 0 || lastPercent <= firstPercent) {
            return -1;
        }
        return (lastTime - firstTime) / (lastPercent - firstPercent);
    }
}
