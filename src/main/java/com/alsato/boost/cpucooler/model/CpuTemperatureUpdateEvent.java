package com.alsato.boost.cpucooler.model;

/**
 * Posted each time the CPU temperature is read, in degrees Celsius.
 */
public class CpuTemperatureUpdateEvent {
    public float temperature;

    public CpuTemperatureUpdateEvent(float temperature) {
        this.temperature = temperature;
    }
}
