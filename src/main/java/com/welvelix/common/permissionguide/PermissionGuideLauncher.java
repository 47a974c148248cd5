package com.welvelix.common.permissionguide;

import android.app.Activity;

import com.welvelix.common.permissionguide.guide.PermissionGuide;
import com.welvelix.common.util.rom.RomUtils;

/**
 * On ROMs that hold back apps on their own, opens the guide of the first permission type not
 * granted; elsewhere the system's own prompts suffice.
 */
public final class PermissionGuideLauncher {
    private PermissionGuideLauncher() {
    }

    public static void open(Activity activity) {
        if (!RomUtils.isSpecialRom()) {
            return;
        }
        PermissionGuideManager manager = PermissionGuideManager.getInstance();
        for (int type : manager.getAllPermissionTypes()) {
            PermissionGuide guide = manager.config.getGuide(type);
            if (!guide.isGranted(activity)) {
                guide.showGuide(activity);
                return;
            }
        }
    }
}
