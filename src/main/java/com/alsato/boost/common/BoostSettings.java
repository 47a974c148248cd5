/*
 * Reads feature flags and intervals from the ConfigManager singleton, each through a ConfigKey
 * built by getConfigParam under the "fc" group with the context's AdConfigStrings value. Every
 * accessor builds a fresh key on each call, and nothing is cached in this class.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.alsato.boost.common.config.AdConfigStrings;
import com.welvelix.common.ConfigKey;
import com.welvelix.common.ConfigManager;

/**
 * Static accessors for remote config flags. The second argument of each getBoolean or getLong call
 * is the default handed to ConfigManager.
 */
public final class BoostSettings {
    public static boolean isChargeMonitorAvailable(Context context) {
        ConfigKey key = getConfigParam(context, "ChargeMonitorEnabled");
        return ConfigManager.getInstance().getBoolean(key, false);
    }

    public static boolean isAutoBoostAvailable(Context context) {
        ConfigKey key = getConfigParam(context, "AutoBoostEnabled");
        return ConfigManager.getInstance().getBoolean(key, true);
    }

    public static long getMemoryBoostNotCleanInterval(Context context) {
        ConfigKey key = getConfigParam(context, "MemoryBoostNotCleanInterval");
        // Default is 3 * 60 * 1000 = 180,000.
        return ConfigManager.getInstance().getLong(key, 3 * 60 * 1000L);
    }

    public static boolean isRemoveAdsEnabled(Context context) {
        ConfigKey key = getConfigParam(context, "RemoveAdsEnabled");
        return ConfigManager.getInstance().getBoolean(key, false);
    }

    public static boolean shouldReflectColorWithMem(Context context) {
        // The lookup string is spelled ShudReflectColorWithMem, unlike the method name. The
        // string, not the method, is what the config is keyed on, so it must keep matching the
        // remote key exactly; the same holds for the junk variant below.
        ConfigKey key = getConfigParam(context, "ShudReflectColorWithMem");
        return ConfigManager.getInstance().getBoolean(key, true);
    }

    public static boolean shouldReflectColorWithJunk(Context context) {
        ConfigKey key = getConfigParam(context, "ShudReflectColorWithJunk");
        return ConfigManager.getInstance().getBoolean(key, true);
    }

    public static boolean shouldShowCleanInEntry(Context context) {
        ConfigKey key = getConfigParam(context, "ShouldShowCleanInEntry");
        return ConfigManager.getInstance().getBoolean(key, false);
    }

    public static long getScanJunkInEntryInterval(Context context) {
        ConfigKey key = getConfigParam(context, "ScanJunkInEntryInterval");
        // Default is 300 * 1000 = 300,000.
        return ConfigManager.getInstance().getLong(key, 300 * 1000L);
    }

    public static boolean shouldScanFromVSServer(Context context) {
        ConfigKey key = getConfigParam(context, "ShouldScanFromVSServer");
        return ConfigManager.getInstance().getBoolean(key, true);
    }

    public static boolean shouldScanFromThirdParty(Context context) {
        ConfigKey key = getConfigParam(context, "ShouldScanFromThirdParty");
        return ConfigManager.getInstance().getBoolean(key, true);
    }

    /**
     * Wraps the single config name in a one-element array. It is public, so other code can build
     * keys in the same group with the same AdConfigStrings value.
     */
    public static ConfigKey getConfigParam(Context context, String configName) {
        return new ConfigKey("fc", new String[]{configName}, AdConfigStrings.get(context));
    }
}
