package com.welvelix.common.util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welvelix.common.Logger2;

/**
 * Starts services, as foreground services from Android O on when asked. serviceClass names the
 * service the app keeps running (null when none).
 */
public final class ServiceStarter {
    private static final Logger2 logger = Logger2.createLogger(ServiceStarter.class);

    @SuppressLint("StaticFieldLeak")
    private static volatile ServiceStarter instance;

    private final Context appContext;
    public Class<? extends Service> serviceClass;

    public static ServiceStarter getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceStarter.class) {
                if (instance == null) {
                    instance = new ServiceStarter(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ServiceStarter(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Returns false when the system refuses the start (e.g. a background start on O+).
     */
    public boolean startService(Intent intent, boolean foreground) {
        try {
            if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(intent);
            } else {
                appContext.startService(intent);
            }
            return true;
        } catch (IllegalStateException | SecurityException e) {
            logger.error("Fail to start service " + intent.getComponent(), e);
            return false;
        }
    }
}
