package com.alsato.boost.applock.business.lockingscreen;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the lock screen from the monitor service or for another screen of the app.
 */
public final class LockingScreenHelper {

    private LockingScreenHelper() {
    }

    /**
     * Covers the app with this package; a null package asks for the pattern for the caller.
     */
    public static void showLockingScreen(Context context, String packageName) {
        Intent intent = new Intent(context, packageName == null ? AppLockingActivity.InApp.class : AppLockingActivity.class);
        intent.putExtra("package_name", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
}
