package com.welvelix.common.ad.config;

import android.content.Context;

/**
 * A device marked as test device in the ads developer screen gets the vendors' test ad units.
 */
public final class TestDeviceUtils {
    public static boolean isTestDevice(Context context) {
        return AdConfigManager.getInstance().getSwitch(context, AdConfigManager.KEY_TEST_DEVICE);
    }
}
