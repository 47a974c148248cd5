/*
 * Checks each locked package against the package manager and removes from the locked list those it
 * no longer knows.
 */
package com.alsato.boost.applock.service;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.common.SafeJobIntentService;

/**
 * Removes the locked apps that are no longer installed.
 */
public class CleanLockedAppDBJobIntentService extends SafeJobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        AppLockController controller = AppLockController.getInstance(this);
        for (String packageName : controller.getLockedPackages()) {
            try {
                // Flag 0 asks for no extra data; only whether the call throws
                // NameNotFoundException matters.
                getPackageManager().getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                controller.removeApp(packageName);
            }
        }
    }
}
