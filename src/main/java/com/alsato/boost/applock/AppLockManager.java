package com.alsato.boost.applock;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.applock.service.AppLockMonitorService;

/**
 * App lock's process-wide state; its monitor keeps the locked apps watched.
 */
public class AppLockManager {
    private static AppLockManager instance;

    public Context context;
    public final LockMonitor monitor = new LockMonitor();

    /**
     * Starts the service that watches for locked apps.
     */
    public class LockMonitor {
        public void startMonitoring() {
            context.startService(new Intent(context, AppLockMonitorService.class));
        }
    }

    private AppLockManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockManager(context);
        }
        return instance;
    }
}
