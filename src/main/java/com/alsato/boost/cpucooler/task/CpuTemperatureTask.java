package com.alsato.boost.cpucooler.task;

import android.content.Context;

import com.alsato.boost.cpucooler.core.CpuCoolerManager;
import com.welvelix.common.task.ManagedAsyncTask;

/**
 * This task reads the CPU temperature in the background.
 */
public final class CpuTemperatureTask extends ManagedAsyncTask {

    private CpuCoolerManager sensor;
    /**
     * Public so the owner can clear it before cancelling. When it is null, both callbacks are
     * dropped.
     */
    public TemperatureListener listener;

    public CpuTemperatureTask(Context context) {
        sensor = CpuCoolerManager.getInstance(context);
    }

    @Override
    public final void onPreRun() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public final Object runInBackground(Object[] params) {
        // Runs off the main thread. The Float it returns is what onPostRun receives.
        return sensor.reader.readTemperature();
    }

    @Override
    public final void onPostRun(Object result) {
        // The result is unboxed to a primitive float for the listener.
        Float temperature = (Float) result;
        if (listener != null) {
            listener.onTemperature(temperature);
        }
    }

    public interface TemperatureListener {
        void onStarted();

        void onTemperature(float temperature);
    }
}
