package com.alsato.boost.cpucooler.util;

public final class TemperatureConverter {

    private TemperatureConverter() {
    }

    public static float toFahrenheit(float celsius) {
        return celsius * 9 / 5 + 32;
    }
}
