package com.alsato.boost.applock.business;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Break-in alert takes a photo with the front camera after wrong unlock attempts.
 */
public class BreakInAlertController {
    private static BreakInAlertController instance;

    private final Context context;

    private BreakInAlertController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BreakInAlertController getInstance(Context context) {
        if (instance == null) {
            instance = new BreakInAlertController(context);
        }
        return instance;
    }

    /**
     * Only devices with a front camera offer it.
     */
    public boolean isAvailable() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }
}
