package com.alsato.boost.cpucooler.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import com.alsato.boost.common.receiver.BroadcastHelper;
import com.alsato.boost.cpucooler.CpuCoolerSettings;
import com.alsato.boost.cpucooler.model.CpuTemperatureUpdateEvent;
import com.alsato.boost.cpucooler.util.TemperatureConverter;
import com.welvelix.common.Logger2;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the CPU temperature from the thermal zones, or from the battery when no zone is readable,
 * and posts it as CpuTemperatureUpdateEvent while monitoring.
 */
public class CpuCoolerManager {
    private static final Logger2 LOG = Logger2.createLogger(CpuCoolerManager.class);
    private static final long SAMPLE_INTERVAL = 5000;
    /**
     * A cool-down is offered from this temperature (°C) on, once the last one is old enough.
     */
    private static final float COOL_DOWN_THRESHOLD = 40;
    private static final long COOL_DOWN_INTERVAL = 30 * 60 * 1000L;
    private static final long COOL_DOWN_DURATION = 3000;

    private static CpuCoolerManager instance;

    public Context context;
    public boolean started;
    public long startTime;
    /**
     * The folder that holds the thermal_zone* folders.
     */
    public File thermalDir = new File("/sys/class/thermal");
    public final CoolDownReader reader = new CoolDownReader();

    private volatile float lastTemperature;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
            float temperature = readCelsius();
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

    public void stopMonitoring() {
        handler.removeCallbacks(sampleRunnable);
    }

    /**
     * True when the CPU is at or above the threshold and the last cool-down is older than the
     * interval.
     */
    public final boolean needsCoolDown() {
        long sinceLastCoolDown = System.currentTimeMillis() - CpuCoolerSettings.getLastCoolDownTime(context);
        return readCelsius() >= COOL_DOWN_THRESHOLD && (sinceLastCoolDown < 0 || sinceLastCoolDown >= COOL_DOWN_INTERVAL);
    }

    /**
     * Unit 1 is Celsius, any other value Fahrenheit.
     */
    public final float getTemperature(int unit) {
        float celsius = readCelsius();
        return unit == 1 ? celsius : TemperatureConverter.toFahrenheit(celsius);
    }

    /**
     * The hottest readable thermal zone, else the battery temperature, else 0.
     */
    public final float readCelsius() {
        float temperature = readThermalZones();
        if (temperature <= 0) {
            temperature = readBatteryTemperature();
        }
        lastTemperature = temperature;
        return temperature;
    }

    private float readThermalZones() {
        float max = 0;
        File[] zones = thermalDir.listFiles();
        if (zones == null) {
            return 0;
        }
        for (File zone : zones) {
            if (!zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            try (BufferedReader in = new BufferedReader(new FileReader(new File(zone, "temp")))) {
                float value = Float.parseFloat(in.readLine().trim());
                // Most kernels report millidegrees, some whole degrees.
                if (value > 1000) {
                    value /= 1000;
                }
                if (value > 0 && value < 150 && value > max) {
                    max = value;
                }
            } catch (IOException | RuntimeException e) {
                LOG.debug("Unreadable thermal zone " + zone.getName());
            }
        }
        return max;
    }

    private float readBatteryTemperature() {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return 0;
        }
        // Tenths of a degree.
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    /**
     * Gives the cool-down reading of the CPU cooler screen.
     */
    public class CoolDownReader {
        /**
         * Lets the CPU cool for a while, reads again, records the cool-down and returns how many
         * degrees (°C) the CPU cooled since the last reading, never below 0.
         */
        public float readTemperature() {
            float before = lastTemperature;
            try {
                Thread.sleep(COOL_DOWN_DURATION);
            } catch (InterruptedException e) {
                // Cancelled: reads at once.
            }
            float after = readCelsius();
            CpuCoolerSettings.setLastCoolDownTime(context, System.currentTimeMillis());
            CpuCoolerSettings.setLastCoolDownTemp(context, after);
            return Math.max(before - after, 0);
        }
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
