/*
 * Keeps one process-wide instance on the application context and routes the disguise lock switch
 * through it, so the change is both stored and passed to the monitor service.
 */
package com.alsato.boost.applock.config;

import android.content.Context;

/**
 * Changes app lock settings that the monitor service must hear about.
 */
public final class AppLockConfigController {
    private static AppLockConfigController instance;

    private final Context context;

    private AppLockConfigController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLockConfigController getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockConfigController(context);
        }
        return instance;
    }

    public void setDisguiseLockEnabled(boolean enabled) {
        // Stored before the notice so that the service's reload already sees it;
        // ConfigChangeController drops the notice while app lock is off.
        AppLockConfig.setDisguiseLockEnabled(context, enabled);
        ConfigChangeController.notifyConfigChanged(context, 2);
    }
}
