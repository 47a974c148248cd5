package com.alsato.boost.cpucooler;

import android.content.Context;

import com.alsato.boost.cpucooler.core.CpuCoolerManager;

/**
 * Process-wide entry to the CPU cooler; it holds the temperature monitor.
 */
public class CpuCoolerController {
    private static CpuCoolerController instance;

    public final CpuCoolerManager manager;

    private CpuCoolerController(Context context) {
        manager = CpuCoolerManager.getInstance(context);
    }

    public static synchronized CpuCoolerController getInstance(Context context) {
        if (instance == null) {
            instance = new CpuCoolerController(context);
        }
        return instance;
    }

    /**
     * Unit 1 is Celsius, any other value Fahrenheit, as in AppPrefs.getTemperatureUnit.
     */
    public final float getCpuTemperature(int unit) {
        return manager.getTemperature(unit);
    }
}
