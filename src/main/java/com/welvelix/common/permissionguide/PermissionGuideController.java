package com.welvelix.common.permissionguide;

import android.app.Activity;

public final class PermissionGuideController {
    private PermissionGuideController() {
    }

    /**
     * A screen is showing again: the permissions may have changed in the system settings.
     */
    public static void onActivityStart(Activity activity) {
        PermissionGuideManager.register(activity);
    }
}
