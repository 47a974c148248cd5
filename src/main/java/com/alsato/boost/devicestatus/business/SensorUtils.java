/*
 * Lists every sensor the device reports and checks such a list for a given Sensor type constant.
 */
package com.alsato.boost.devicestatus.business;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's sensors.
 */
public final class SensorUtils {

    public static List<Sensor> getSensors(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service the result is an empty list rather than null.
        return sensorManager == null ? new ArrayList<Sensor>() : sensorManager.getSensorList(Sensor.TYPE_ALL);
    }

    public static boolean hasSensor(List<Sensor> sensors, int type) {
        // Linear scan that returns on the first match.
        for (Sensor sensor : sensors) {
            if (sensor.getType() == type) {
                return true;
            }
        }
        return false;
    }
}
