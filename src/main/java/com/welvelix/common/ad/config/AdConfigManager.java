/*
 * Process-wide hub the ad library queries for its settings. It combines the app-supplied AdConfig
 * (context, pro status, install time), the remote "ads" config read through AdRemoteConfigHolder
 * and the static AdConfig of the ad package, and on/off switches kept in the "ad_config"
 * preferences. Show times and counts go through an AdConfigDataSource that ensureInitialized
 * creates lazily once the app has set config. Every record method calls ensureInitialized first,
 * so using one before config is set throws.
 */
package com.welvelix.common.ad.config;

import android.content.Context;

import com.welvelix.common.ConfigKey;
import com.welvelix.common.Logger2;
import com.welvelix.common.SharedPrefsProxy;
import com.welvelix.common.ad.model.AdProviderEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The ad library's settings: the app's AdConfig, the remote "ads" config, the show records and the
 * developer switches.
 */
public final class AdConfigManager {
    private static final Logger2 logger = Logger2.createLogger("AdConfigManager");
    /**
     * Shared with AdConfigDataSource through package access, so switches and show records live in
     * one preferences file.
     */
    static final SharedPrefsProxy prefs = new SharedPrefsProxy("ad_config");

    public static final String KEY_ALWAYS_SHOW_AD = "always_show_ad";
    public static final String KEY_NEVER_SHOW_AD = "never_show_ad";
    public static final String KEY_AD_FORCE_ENABLED = "ad_force_enabled";
    public static final String KEY_DEBUG_ENABLED = "debug_enabled";
    public static final String KEY_TEST_DEVICE = "test_device";

    private static volatile AdConfigManager instance;

    public AdConfig config;
    public AdConfigDataSource dataSource;
    public AdRemoteConfigHolder remoteConfig = AdRemoteConfigHolder.getInstance();
    /**
     * Default until the app replaces it: it reports no placement as cached.
     */
    public AdCacheListener adCacheListener = new AdCacheListener() {
        @Override
        public boolean isCacheReady(String placement) {
            return false;
        }
    };

    /**
     * Double-checked locking on the volatile field creates one manager per process.
     */
    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    private AdConfigManager() {
    }

    /**
     * The app must have set config first.
     */
    public void ensureInitialized() {
        if (config == null) {
            throw new IllegalStateException("AdConfig is not set");
        }
        // Built from the stored application context. reset clears it, and the next
        // ensureInitialized call builds a fresh one.
        if (dataSource == null) {
            dataSource = new AdConfigDataSource(config.context, this);
        }
    }

    public void reset() {
        logger.info("reset");
        dataSource = null;
    }

    public AdProviderEntity[] getAdProviderEntities(String adPresenter) {
        return com.welvelix.common.ad.AdConfig.getProviders(adPresenter, null, getUserRandom());
    }

    public String getAdUnitId(String adPresenter, AdProviderEntity entity) {
        return com.welvelix.common.ad.AdConfig.getAdUnitId(adPresenter, entity, null);
    }

    public AdSize2 getAdSize(String adPresenter, AdProviderEntity entity) {
        return com.welvelix.common.ad.AdConfig.getAdSize(adPresenter, entity, null);
    }

    public String getAdInitInfo(String vendor) {
        return com.welvelix.common.ad.AdConfig.getAdInitInfo(vendor, null);
    }

    public String getFramedAdSourcesConfig() {
        return remoteConfig.getString(new ConfigKey("ads", new String[]{"FramedAdSources"}, null), null);
    }

    public boolean isAdForceEnabled() {
        return getSwitch(KEY_AD_FORCE_ENABLED);
    }

    /**
     * Pro users get no ads.
     */
    public boolean isAdDisabled() {
        // With no config set, ads count as enabled.
        return config != null && config.isProUser();
    }

    public boolean shouldAlwaysShowAd() {
        return getSwitch(KEY_ALWAYS_SHOW_AD);
    }

    public boolean shouldNeverShowAd() {
        return getSwitch(KEY_NEVER_SHOW_AD);
    }

    public boolean isDebugEnabled() {
        return getSwitch(KEY_DEBUG_ENABLED);
    }

    private boolean getSwitch(String key) {
        // Returns false before config is set, since there is no context to read preferences with;
        // the public overload takes a context from the caller instead.
        return config != null && getSwitch(config.context, key);
    }

    public boolean getSwitch(Context context, String key) {
        return prefs.getBoolean(context, key, false);
    }

    public void setSwitch(Context context, String key, boolean value) {
        prefs.putBoolean(context, key, value);
    }

    public boolean isAdVendorEnabled(String vendor) {
        // Exact, case-sensitive match against the disabled list; a null list leaves every vendor
        // enabled.
        String[] disabledVendors = com.welvelix.common.ad.AdConfig.getDisabledVendorList(null);
        if (disabledVendors != null) {
            for (String disabledVendor : disabledVendors) {
                if (vendor.equals(disabledVendor)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isAdPresenterEnabled(String adPresenter) {
        return com.welvelix.common.ad.AdConfig.isEnabledInRange(adPresenter, null, getUserRandom());
    }

    public boolean isPreloadEnabled() {
        return com.welvelix.common.ad.AdConfig.isPreloadEnabled(null);
    }

    public boolean shouldTrackEvent(String adPresenter) {
        return com.welvelix.common.ad.AdConfig.isTrackAdPresenterEnabled(adPresenter, null);
    }

    public long getLastShowTime(String adPresenter) {
        ensureInitialized();
        return dataSource.getPresenterLastShowTime(adPresenter);
    }

    public void recordProviderShowTime(String adPresenter, AdProviderEntity entity, long time) {
        ensureInitialized();
        dataSource.setProviderLastShowTime(adPresenter, entity, time);
    }

    public void recordPresenterShowTime(String adPresenter, long time) {
        ensureInitialized();
        dataSource.setPresenterLastShowTime(adPresenter, time);
    }

    /**
     * Counts the vendor's shows of today, for the daily cap.
     */
    public void onAdShown(String vendor) {
        ensureInitialized();
        String today = getTodayDateString();
        // The stored count is reused only if its date equals today's yyyyMMdd string; otherwise
        // counting restarts, so the first show on a new day stores 1. The count and the date are
        // written separately.
        long times = today.equals(dataSource.getVendorShowTimesDate(vendor)) ? dataSource.getVendorShowTimes(vendor) : 0;
        dataSource.setVendorShowTimes(vendor, times + 1);
        dataSource.setVendorShowTimesDate(vendor, today);
    }

    public static String getTodayDateString() {
        // SimpleDateFormat uses the device's default time zone, so "today" changes at local
        // midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private int getUserRandom() {
        // Falls back to 0 when the remote config has no parser yet, so range and provider lookups
        // run as if the user's number were 0.
        return remoteConfig.parser == null ? 0 : remoteConfig.parser.getUserRandomNumber();
    }
}
