package com.garleno.sdk.commons.device;

import android.content.Context;

public class DisplayDensity {
    /**
     * The logical density of the display, for example 1.0 on mdpi and 2.0 on xhdpi.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
