package com.alsato.boost.applock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service that watches for locked apps while app lock is on.
 */
public class AppLockMonitorService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
