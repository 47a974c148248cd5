package com.alsato.boost.applock.business.lockingscreen;

import android.content.Context;

import com.alsato.boost.applock.AppLockController;
import com.welvelix.common.Logger2;

import java.util.HashSet;
import java.util.Set;

/**
 * Decides, as apps come to the front, which one to cover with the lock screen. An app that was
 * just unlocked, or opened from app lock without it, stays open until another app comes to the
 * front.
 */
public final class LockingScreenController {
    private static final Logger2 LOG = Logger2.createLogger(LockingScreenController.class);
    private static LockingScreenController instance;

    private final Context context;
    private final Set<String> lockedPackages = new HashSet<>();
    private String foregroundPackage;
    private String passedPackage;

    private LockingScreenController(Context context) {
        this.context = context.getApplicationContext();
        reload();
    }

    public static synchronized LockingScreenController getInstance(Context context) {
        if (instance == null) {
            instance = new LockingScreenController(context);
        }
        return instance;
    }

    public synchronized void reload() {
        lockedPackages.clear();
        lockedPackages.addAll(AppLockController.getInstance(context).getLockedPackages());
    }

    /**
     * Lets this package through until another app comes to the front.
     */
    public synchronized void pass(String packageName) {
        passedPackage = packageName;
    }

    /**
     * @return true if the app now in front must be covered.
     */
    public synchronized boolean onForegroundPackage(String packageName) {
        // The lock screen is a screen of this app, so a locked app that comes back from behind it
        // counts as coming to the front again.
        if (packageName == null || packageName.equals(foregroundPackage)) {
            return false;
        }
        foregroundPackage = packageName;
        if (!packageName.equals(passedPackage)) {
            passedPackage = null;
        }
        boolean lock = lockedPackages.contains(packageName) && passedPackage == null;
        LOG.debug("Foreground: " + packageName + ", lock: " + lock);
        return lock;
    }
}
