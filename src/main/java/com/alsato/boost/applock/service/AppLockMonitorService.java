/*
 * Runs as a foreground service that polls every 500 ms: each poll asks AppLockDetector for the app
 * in front, hands it to LockingScreenController, and opens the lock screen for that package when
 * the controller returns true. Start commands stop the service once app lock is off, let one
 * package through, or make the controller reload after a setting changed. An unlock posted on
 * EventBus also lets its package through. The loop, the EventBus registration and the foreground
 * state begin in onCreate and end in onDestroy.
 */
package com.alsato.boost.applock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alsato.boost.applock.business.event.UnlockAppSucceedEvent;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenController;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenHelper;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.data.AppLockDetector;
import com.alsato.boost.applock.data.AppLockNotifier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The background service that watches for locked apps while app lock is on: twice a second it
 * looks which app is in front and covers a locked one with the lock screen.
 */
public class AppLockMonitorService extends Service {
    private static final long POLL_INTERVAL_MS = 500L;

    /**
     * Made while the service is built, so it posts to the main thread's looper, where every poll
     * runs.
     */
    private final Handler handler = new Handler();
    private LockingScreenController lockingScreenController;

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            String packageName = AppLockDetector.getForegroundPackage(AppLockMonitorService.this);
            if (lockingScreenController.onForegroundPackage(packageName)) {
                LockingScreenHelper.showLockingScreen(AppLockMonitorService.this, packageName);
            }
            // Reschedules itself on each run, keeping the loop alive until onDestroy removes it.
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(AppLockNotifier.NOTIFICATION_ID, AppLockNotifier.createNotification(this));
        lockingScreenController = LockingScreenController.getInstance(this);
        // The controller is fetched and loaded before the first poll is posted, since the poll
        // dereferences it.
        lockingScreenController.reload();
        EventBus.getDefault().register(this);
        handler.post(pollRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!AppLockConfig.isEnabled(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A null intent, as after a sticky restart, gives a null action and changes nothing.
        String action = intent == null ? null : intent.getAction();
        if ("skip_package".equals(action)) {
            lockingScreenController.pass(intent.getStringExtra("skip_package_name"));
        } else if ("config_changed".equals(action)) {
            lockingScreenController.reload();
        }
        return START_STICKY;
    }

    @Subscribe
    public void onUnlockAppSucceed(UnlockAppSucceedEvent event) {
        lockingScreenController.pass(event.packageName);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollRunnable);
        EventBus.getDefault().unregister(this);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
