package com.alsato.boost.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alsato.boost.applock.business.data.AppLockRecordDao;
import com.alsato.boost.applock.business.event.LockEnabledChangedEvent;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.applock.ui.activity.AppLockMainActivity;
import com.alsato.boost.applock.ui.activity.InitAppLockActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry to app lock, one per process: the lock switch and the list of locked apps.
 */
public class AppLockController {
    private static AppLockController instance;

    public Context context;
    public final AppHelper appHelper = new AppHelper();
    public final AppLockRecordDao lockedAppDao;

    private AppLockController(Context context) {
        this.context = context.getApplicationContext();
        lockedAppDao = new AppLockRecordDao(this.context);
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
        Class<?> target = AppLockConfig.isInitialized(activity) ? AppLockMainActivity.class : InitAppLockActivity.class;
        activity.startActivity(new Intent(activity, target));
    }

    /**
     * Saves the switch and starts or stops the monitor with it.
     */
    public void setEnabled(boolean enabled) {
        AppLockConfig.setAppLockEnabled(context, enabled);
        if (enabled) {
            AppLockManager.getInstance(context).monitor.startMonitoring();
        } else {
            context.stopService(new Intent(context, AppLockMonitorService.class));
        }
    }

    public void notifyStateChanged() {
        EventBus.getDefault().post(new LockEnabledChangedEvent(AppLockConfig.isEnabled(context)));
    }

    public List<String> getLockedPackages() {
        return lockedAppDao.getLockedPackages();
    }

    public void addLockedApps(List<String> packageNames) {
        for (String packageName : packageNames) {
            lockedAppDao.insert(packageName);
        }
        ConfigChangeController.notifyConfigChanged(context, 4);
    }

    /**
     * @return true if the package was locked and is not any more.
     */
    public boolean removeApp(String packageName) {
        boolean removed = lockedAppDao.delete(packageName);
        if (removed) {
            ConfigChangeController.notifyConfigChanged(context, 4);
        }
        return removed;
    }

    /**
     * Back to the state before the first-run setup.
     */
    public void reset() {
        AppLockConfig.setInitialized(context, false);
        AppLockConfig.setDisguiseLockEnabled(context, false);
    }
}
