package com.alsato.boost.cpucooler.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alsato.boost.common.receiver.BroadcastHelper;
import com.alsato.boost.cpucooler.model.CpuTemperatureUpdateEvent;
import com.welvelix.common.Logger2;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The CPU temperature monitor. Once started it reads the thermal zones every few seconds and posts
 * a CpuTemperatureUpdateEvent when a reading is available.
 */
public class CpuCoolerManager {
    private static final Logger2 LOG = Logger2.createLogger(CpuCoolerManager.class);
    private static final long SAMPLE_INTERVAL = 5000;
    private static CpuCoolerManager instance;

    public boolean started;
    public long startTime;
    public Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
            float temperature = readTemperature();
            if (temperature > 0) {
                EventBus.getDefault().post(new CpuTemperatureUpdateEvent(temperature));
            }
            handler.postDelayed(this, SAMPLE_INTERVAL);
        }
    };

    private CpuCoolerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CpuCoolerManager getInstance(Context context) {
        if (instance == null) {
            instance = new CpuCoolerManager(context);
        }
        return instance;
    }

    public void startMonitoring() {
        LOG.debug("==> startMonitoring");
        handler.removeCallbacks(sampleRunnable);
        handler.post(sampleRunnable);
    }

    /**
     * The highest reading of the thermal zones in degrees Celsius, 0 when none can be read. Zones
     * report millidegrees on most devices and degrees on a few.
     */
    static float readTemperature() {
        File[] zones = new File("/sys/class/thermal").listFiles();
        float max = 0;
        if (zones == null) {
            return max;
        }
        for (File zone : zones) {
            File tempFile = new File(zone, "temp");
            if (!zone.getName().startsWith("thermal_zone") || !tempFile.canRead()) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(tempFile))) {
                String line = reader.readLine();
                if (line != null) {
                    float value = Float.parseFloat(line.trim());
                    if (value > 1000) {
                        value /= 1000;
                    }
                    if (value > max && value < 150) {
                        max = value;
                    }
                }
            } catch (IOException | NumberFormatException e) {
                LOG.debug("Unreadable thermal zone " + zone.getName());
            }
        }
        return max;
    }

    public void stopMonitoring() {
        handler.removeCallbacks(sampleRunnable);
    }

    /**
     * Pauses the sampling while the screen is off.
     */
    public static class CpuCoolerSyncListener implements BroadcastHelper.Listener {
        private final CpuCoolerManager manager;

        public CpuCoolerSyncListener(CpuCoolerManager manager) {
            this.manager = manager;
        }

        @Override
        public void onScreenOn() {
            manager.startMonitoring();
        }

        @Override
        public void onScreenOff() {
            manager.stopMonitoring();
        }
    }
}
