package com.alsato.boost.cpucooler;

/**
 * Text colour for a CPU temperature: green below 40 °C, orange below 45 °C, red from 45 °C on.
 */
public final class TemperatureColors {

    public static int getTemperatureColor(float celsius) {
        if (celsius < 40) {
            return 0xFF43A047;
        }
        if (celsius < 45) {
            return 0xFFFB8C00;
        }
        return 0xFFE53935;
    }
}
