package com.alsato.boost.common;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.welvelix.common.Logger2;

/**
 * Watches the device being unlocked and hands each unlock on to auto boost. MainApplication
 * registers its UserPresentReceiver for USER_PRESENT on the application context.
 */
public final class UserPresentMonitor {
    public static final Logger2 logger = Logger2.createLogger(UserPresentMonitor.class);

    @SuppressLint("StaticFieldLeak")
    private static volatile UserPresentMonitor sInstance;

    public Context context;
    /**
     * Elapsed realtime of the last unlock, or 0 before the first one.
     */
    public long lastUserPresentTime = 0;

    private UserPresentMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UserPresentMonitor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UserPresentMonitor.class) {
                if (sInstance == null) {
                    sInstance = new UserPresentMonitor(context);
                }
            }
        }
        return sInstance;
    }

    public final class UserPresentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                lastUserPresentTime = SystemClock.elapsedRealtime();
                logger.info("==> user present");
                AutoBoostManager.getInstance(context).onUserPresent();
            }
        }
    }
}
