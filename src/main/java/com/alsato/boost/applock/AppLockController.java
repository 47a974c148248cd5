package com.alsato.boost.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.ui.activity.AppLockMainActivity;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;

/**
 * Entry to app lock, one per process.
 */
public class AppLockController {
    private static AppLockController instance;

    public Context context;

    private AppLockController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLockController getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockController(context);
        }
        return instance;
    }

    /**
     * Opens the app lock main page once app lock is set up, its setup page before that.
     */
    public static void openAppLock(Activity activity) {
        Class<?> target = AppLockConfig.isEnabled(activity) ? AppLockMainActivity.class : InitAppLockActivity.class;
        activity.startActivity(new Intent(activity, target));
    }
}
