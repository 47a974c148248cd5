package com.welvelix.common.permissionguide;

import android.app.Activity;

import com.welvelix.common.permissionguide.business.PermissionGuideConfig;
import com.welvelix.common.permissionguide.guide.PermissionGuide;

/**
 * The permission types the guide settings cover (the app's, then the extra ones), and the check of
 * every guide's state when a screen comes back, e.g. from the system settings.
 */
public final class PermissionGuideManager {
    private static volatile PermissionGuideManager instance;

    public final PermissionGuideConfig config = PermissionGuideConfig.getInstance();
    public int[] extraPermissionTypes = new int[0];
    private int[] permissionTypes = new int[0];

    public static PermissionGuideManager getInstance() {
        if (instance == null) {
            synchronized (PermissionGuideManager.class) {
                if (instance == null) {
                    instance = new PermissionGuideManager();
                }
            }
        }
        return instance;
    }

    private PermissionGuideManager() {
    }

    public void initPermissionTypes(int[] types) {
        permissionTypes = types.clone();
    }

    int[] getAllPermissionTypes() {
        int[] all = new int[permissionTypes.length + extraPermissionTypes.length];
        System.arraycopy(permissionTypes, 0, all, 0, permissionTypes.length);
        System.arraycopy(extraPermissionTypes, 0, all, permissionTypes.length, extraPermissionTypes.length);
        return all;
    }

    /**
     * Checks the state of the app's permission types from the activity that is showing.
     */
    public static void register(Activity activity) {
        for (int type : getInstance().getAllPermissionTypes()) {
            getInstance().config.getGuide(type).checkState(activity);
        }
    }
}
