package com.alsato.boost.applock;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.applock.business.lockingscreen.LockingScreenEvents;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenHelper;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.config.AppLockPreferences;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.welvelix.common.auth.AuthCallback;
import com.welvelix.common.util.ServiceStarter;

import org.greenrobot.eventbus.EventBus;

/**
 * App lock's process-wide state; its monitor keeps the locked apps watched, and other screens ask
 * it for the unlock pattern.
 */
public class AppLockManager {
    /**
     * No pattern or PIN has been chosen yet.
     */
    public static final int ERROR_NO_PASSWORD = 1;

    private static AppLockManager instance;

    public Context context;
    public final LockMonitor monitor = new LockMonitor();
    private AuthCallback authCallback;

    /**
     * Starts the service that watches for locked apps.
     */
    public class LockMonitor {
        public void startMonitoring() {
            ServiceStarter.getInstance(context).startService(new Intent(context, AppLockMonitorService.class), true);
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

    public boolean isLockEnabled() {
        return AppLockConfig.isEnabled(context);
    }

    /**
     * Shows the lock screen; the callback hears whether the right pattern or PIN was entered.
     */
    public void authenticate(AuthCallback callback) {
        if (AppLockPreferences.getInstance(context).getPassword() == null) {
            callback.onError(ERROR_NO_PASSWORD);
            return;
        }
        authCallback = callback;
        LockingScreenHelper.showLockingScreen(context, null);
    }

    public void cancelAuthentication() {
        authCallback = null;
        EventBus.getDefault().post(new LockingScreenEvents.DismissLockingScreenEvent());
    }

    /**
     * Called by the lock screen opened by authenticate.
     */
    public void onAuthenticationResult(boolean success) {
        AuthCallback callback = authCallback;
        if (callback == null) {
            return;
        }
        if (success) {
            authCallback = null;
            callback.onAuthSuccess();
        } else {
            callback.onAuthFailed();
        }
    }
}
