package com.alsato.boost.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.ui.activity.AppLockMainActivity;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry to app lock, one per process.
 */
public class AppLockController {
    private static AppLockController instance;

    public Context context;
    public final AppHelper appHelper = new AppHelper();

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
     * Finds the installed apps that are worth locking: messengers, mail, photos and contacts.
     */
    public final class AppHelper {
        private final String[] candidates = {
                "com.whatsapp", "com.facebook.orca", "com.facebook.katana", "com.instagram.android",
                "org.telegram.messenger", "com.snapchat.android", "com.tencent.mm", "jp.naver.line.android",
                "com.google.android.gm", "com.google.android.apps.messaging", "com.android.mms",
                "com.google.android.apps.photos", "com.android.gallery3d", "com.android.contacts"};

        public String[] getRecommendedPackages() {
            List<String> installed = new ArrayList<>();
            for (String packageName : candidates) {
                try {
                    context.getPackageManager().getPackageInfo(packageName, 0);
                    installed.add(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    // Not installed.
                }
            }
            return installed.toArray(new String[0]);
        }
    }

    /**
     * Opens the app lock main page once app lock is set up, its setup page before that.
     */
    public static void openAppLock(Activity activity) {
        Class<?> target = AppLockConfig.isEnabled(activity) ? AppLockMainActivity.class : InitAppLockActivity.class;
        activity.startActivity(new Intent(activity, target));
    }
}
