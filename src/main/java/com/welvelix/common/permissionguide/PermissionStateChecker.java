/*
 * Re-checks every guide's grant state from the given activity, the same as
 * PermissionGuideController.onActivityStart.
 */
package com.welvelix.common.permissionguide;

import android.app.Activity;

public final class PermissionStateChecker {
    private PermissionStateChecker() {
    }

    public static void check(Activity activity) {
        PermissionGuideManager.register(activity);
    }
}
