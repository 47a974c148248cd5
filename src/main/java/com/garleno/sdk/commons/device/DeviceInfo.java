/*
 * Reads static device facts from Build, the current Configuration and the default Locale,
 * including a coarse phone, tablet or TV classification.
 */
package com.garleno.sdk.commons.device;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class DeviceInfo {

    public enum DeviceType {
        Smartphone,
        Tablet,
        Tv
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getOrientation(Context context) {
        if (context != null) {
            return context.getResources().getConfiguration().orientation;
        }
        // A null context yields 0 instead of a Configuration orientation.
        return 0;
    }

    public static DeviceType getDeviceType(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode;
        // The TV check comes first, so a TV with a wide screen is still reported as Tv.
        if ((uiMode & 15) == 4) {
            return DeviceType.Tv;
        }
        // A smallest width of 600dp counts as Tablet, and 599dp as Smartphone.
        if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            return DeviceType.Tablet;
        }
        return DeviceType.Smartphone;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
