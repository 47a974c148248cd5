package com.welvelix.common.ad.think;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelix.common.SharedPrefsProxy;

/**
 * Caches the maker's ad config. A cached config counts only while its VersionTag matches; a
 * language change resets RefreshedTimeStamp so the next refresh fetches it again.
 */
public final class AdConfigCache {
    public static final String VERSION_TAG = "1";
    @SuppressLint("StaticFieldLeak")
    private static volatile AdConfigCache instance;

    public Context context;
    public SharedPrefsProxy configProxy = new SharedPrefsProxy("think_ad_config");

    public static AdConfigCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AdConfigCache.class) {
                if (instance == null) {
                    instance = new AdConfigCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AdConfigCache(Context context) {
        this.context = context;
    }

    /**
     * The cached config, else the bundled default.
     */
    public String getConfig() {
        String config = configProxy.getString(context, "Config", null);
        if (config != null && VERSION_TAG.equals(configProxy.getString(context, "VersionTag", null))) {
            return config;
        }
        ThinkAdConfigProvider provider = ThinkAdProviderFactory.configProvider;
        return provider == null ? null : provider.getDefaultString();
    }

    public void saveConfig(String config) {
        configProxy.putString(context, "Config", config);
        configProxy.putString(context, "VersionTag", VERSION_TAG);
        configProxy.putLong(context, "RefreshedTimeStamp", System.currentTimeMillis());
    }
}
