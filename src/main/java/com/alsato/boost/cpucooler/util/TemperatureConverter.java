/*
 * Converts between Celsius and Fahrenheit; for example 40 °C gives 104 °F, and 104 °F gives back
 * 40 °C.
 */
package com.alsato.boost.cpucooler.util;

public final class TemperatureConverter {

    private TemperatureConverter() {
    }

    public static float toFahrenheit(float celsius) {
        return celsius * 9 / 5 + 32;
    }

    public static float toCelsius(float fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }
}
