package com.alsato.boost.cpucooler;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvelix.common.SharedPrefsProxy;

/**
 * CPU Cooler settings, kept in shared preferences.
 */
public final class CpuCoolerSettings {

    /**
     * Every value below lives in the preferences file named "cpu_cooler" and is read and written
     * through this one store.
     */
    private static final SharedPrefsProxy store = new SharedPrefsProxy("cpu_cooler");

    /**
     * Returns 0 when no cool-down time has been recorded yet.
     */
    public static long getLastCoolDownTime(Context context) {
        return store.getLong(context, "last_cpu_cool_down_time", 0);
    }

    public static boolean setLastCoolDownTime(Context context, long value) {
        return store.putLong(context, "last_cpu_cool_down_time", value);
    }

    /**
     * Opens the file by the store's name after checkProcess, as the setter does. Returns 0
     * when no preferences object is available or the key was never written.
     */
    public static float getLastCoolDownTemp(Context context) {
        store.checkProcess(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(store.prefsName, 0);
        if (sharedPreferences == null) {
            return 0;
        }
        return sharedPreferences.getFloat("last_cpu_cool_down_temp_c", 0);
    }

    /**
     * Writes synchronously with commit. Returns false when no editor is available or the commit
     * fails.
     */
    public static boolean setLastCoolDownTemp(Context context, float value) {
        store.checkProcess(context);
        SharedPreferences.Editor editor = store.getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putFloat("last_cpu_cool_down_temp_c", value);
        return editor.commit();
    }

    public static long getLastEnterTime(Context context) {
        return store.getLong(context, "last_enter_cpu_cooler_time", 0);
    }

    public static boolean setLastEnterTime(Context context, long time) {
        return store.putLong(context, "last_enter_cpu_cooler_time", time);
    }
}
