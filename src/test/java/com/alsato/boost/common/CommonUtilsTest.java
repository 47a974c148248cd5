/*
 * Checks CommonUtils' size, temperature, relative-time and duration formatting against fixed
 * values, and how the temperature unit preference falls back on a fake region until a unit is set.
 */
package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.core.util.Pair;

import com.alsato.boost.common.ui.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * CommonUtils' formatting: sizes, temperatures in the unit the user picked, relative times.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatsSizesTemperaturesAndTimes() {
        assertPair("500", "B", CommonUtils.formatSize(500));
        // 1536 / 1024 = 1.5, so sizes step in powers of 1024 and show one decimal.
        assertPair("1.5", "KB", CommonUtils.formatSize(1536));
        assertPair("3.0", "GB", CommonUtils.formatSize(3L * 1024 * 1024 * 1024));

        // Per these asserts, unit 1 is Celsius and 2 Fahrenheit: 36.5 × 9/5 + 32 = 97.7.
        AppPrefs.setTemperatureUnit(context, 1);
        assertEquals("36.5°C", CommonUtils.formatTemperature(context, 36.5f));
        AppPrefs.setTemperatureUnit(context, 2);
        assertEquals("97.7°F", CommonUtils.formatTemperature(context, 36.5f));
        // A difference converts without the 32° offset.
        assertEquals("9.0°F", CommonUtils.formatTemperatureDelta(context, 5f));

        long now = System.currentTimeMillis();
        assertEquals("Just now", CommonUtils.formatRelativeTime(context, now - 10 * 1000L));
        // Builds local midnight today; 12 hours before it is midday yesterday.
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        assertEquals("Yesterday", CommonUtils.formatRelativeTime(context, todayStart.getTimeInMillis() - 12 * 3600 * 1000L));
        // 5,400,000 ms is 90 minutes, shown as 1.5 h.
        assertEquals("1.5 h", CommonUtils.formatDuration(5400000L));
    }

    @Test
    public void temperatureUnitFollowsTheRegionUntilOneIsPicked() {
        // Region codes are matched regardless of case, as "us" and "DE" show; an explicit unit
        // then overrides the region.
        AppPrefs.setFakeRegion(context, "us");
        assertEquals(2, AppPrefs.getTemperatureUnit(context));
        AppPrefs.setFakeRegion(context, "DE");
        assertEquals(1, AppPrefs.getTemperatureUnit(context));
        AppPrefs.setTemperatureUnit(context, 2);
        assertEquals(2, AppPrefs.getTemperatureUnit(context));
    }

    private static void assertPair(String number, String unit, Pair<String, String> pair) {
        assertEquals(number, pair.first);
        assertEquals(unit, pair.second);
    }
}
