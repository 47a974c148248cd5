/*
 * Answers the ad library's config questions with static methods that forward each one to an app
 * helper. The channel name comes from ChannelHelper, the version from AdConfigStrings, and test
 * mode, install time and first launch from AppPrefs.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.alsato.boost.common.config.AdConfigStrings;

/**
 * The app values that the ad library's config asks for.
 */
public final class ConfigHost {

    private ConfigHost() {
    }

    public static String getChannel(Context context) {
        return ChannelHelper.getChannel(context).channelName;
    }

    /**
     * Returns AdConfigStrings' config version constant and does not read the context.
     */
    public static int getVersionCode(Context context) {
        return AdConfigStrings.getConfigVersion();
    }

    public static boolean isTestMode(Context context) {
        return AppPrefs.isDebugEnabled(context);
    }

    public static long getInstallTime(Context context) {
        return AppPrefs.getInstallTime(context);
    }

    public static boolean isFirstLaunch(Context context) {
        return AppPrefs.isNewInstall(context);
    }
}
