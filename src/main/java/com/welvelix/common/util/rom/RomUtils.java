package com.welvelix.common.util.rom;

import android.os.Build;

public final class RomUtils {
    private RomUtils() {
    }

    /**
     * ROMs that restrict background services and floating windows on their own.
     */
    public static boolean isSpecialRom() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return manufacturer.contains("xiaomi") || manufacturer.contains("huawei")
                || manufacturer.contains("oppo") || manufacturer.contains("vivo") || manufacturer.contains("meizu");
    }
}
