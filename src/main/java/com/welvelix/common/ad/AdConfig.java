/*
 * Reads ad settings from the shared AdRemoteConfigHolder, building one ConfigKey per setting from
 * the "ads" namespace, a path of segments (setting name, then presenter, vendor or provider,
 * sometimes scene) and an optional qualifier that is usually the upper-cased scene or presenter.
 * Most methods are a single typed lookup with a fixed default. getProviders and isEnabledInRange
 * compare a caller-supplied random number against inclusive integer ranges, so each number falls
 * in or out of a configured bucket; getProviders also applies a per-vendor percentage.
 * getIntervalOfTwoAds and getAdSize read raw strings and parse them into lists and sizes.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvelix.common.ConfigKey;
import com.welvelix.common.ConfigValueParser;
import com.welvelix.common.Logger2;
import com.welvelix.common.RemoteConfigWrapper;
import com.welvelix.common.ad.config.AdRemoteConfigHolder;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.model.AdProviderEntity;

import java.util.ArrayList;
import java.util.List;

public final class AdConfig {
    private static final Logger2 logger = Logger2.createLogger(Logger2.decode("260B3D01320802022C000A390E112F0A03143A15"));

    @Nullable
    public static AdProviderEntity[] getProviders(@NonNull String adPresenter, @Nullable String scene, int randomInt) {
        List<AdProviderEntity> adProviderList = null;

        // The scene is upper-cased once and reused as the qualifier of all three keys read below.
        String sceneUpper = scene != null ? scene.toUpperCase() : null;
        ConfigKey key = new ConfigKey("ads", new String[]{"ProviderList", adPresenter}, sceneUpper);
        String[] vendors = AdRemoteConfigHolder.getInstance().getStringArray(key);
        if (vendors == null) {
            return null;
        }
        if (vendors != null && vendors.length > 0) {
            adProviderList = new ArrayList<>();
            logger.debug("Get providers for " + adPresenter);
            logger.debug("User Random Number is: " + randomInt);
            for (String vendor : vendors) {
                ConfigKey providerRangeKey = new ConfigKey("ads", new String[]{"ProviderRange", vendor, adPresenter}, sceneUpper);
                Pair<Integer, Integer> adsProviderRange = AdRemoteConfigHolder.getInstance().getIntRange(providerRangeKey);
                // A null range lets the vendor through; otherwise both ends are inclusive.
                if (adsProviderRange == null || (randomInt >= adsProviderRange.first && randomInt <= adsProviderRange.second)) {
                    ConfigKey providerPercentageKey = new ConfigKey("ads", new String[]{"ProviderPercentage", vendor, adPresenter}, sceneUpper);
                    RemoteConfigWrapper remoteConfig = AdRemoteConfigHolder.getInstance();
                    // -1 marks "no percentage". It stays when the config is not ready or no config
                    // string is mapped to the key, and it falls into the ratio <= 0 branch below,
                    // so the vendor is kept.
                    float ratio = -1.0F;
                    if (!remoteConfig.isReady()) {
                        RemoteConfigWrapper.logger.error("getPercentage. RemoteConfigController is not ready, return default. Key: "
                                + providerPercentageKey + ", defaultValue:-1.0");
                    } else {
                        // The cache maps the ConfigKey to the string key the controller
                        // understands; an empty result means the setting is not defined.
                        String keyStr = remoteConfig.cache.get(providerPercentageKey);
                        if (TextUtils.isEmpty(keyStr)) {
                            RemoteConfigWrapper.logger.debug("KeyStr is empty");
                        } else {
                            String valueStr = remoteConfig.controller.getString(keyStr);
                            ratio = remoteConfig.parser.parsePercentage(valueStr);
                        }
                    }
                    if (ratio > 0) {
                        logger.debug("Get percentage for " + ratio + ": " + ratio + "%");
                    }
                    // Only a positive ratio can drop a vendor. For example, -1 or 0 always adds
                    // it, while 30 defers to checkPercentage.
                    if (ratio <= 0 || AdRemoteConfigHolder.checkPercentage(ratio)) {
                        logger.debug("Add provider:" + vendor);
                        adProviderList.add(new AdProviderEntity(vendor));
                    } else {
                        logger.debug("Drop provider " + vendor);
                    }
                } else {
                    logger.debug("Random number is not in range(" + adsProviderRange.first
                            + ", " + adsProviderRange.second + "), drop provider " + vendor);
                }
            }
        }

        if (adProviderList != null) {
            return adProviderList.toArray(new AdProviderEntity[0]);
        }
        return null;
    }

    public static boolean isEnabledInRange(@NonNull String adPresenter, @Nullable String scene, int randomInt) {
        // The Enabled key uses the scene exactly as passed, while the EnabledRange key below
        // upper-cases it; an unset Enabled flag counts as false.
        ConfigKey key = new ConfigKey("ads", new String[]{"Enabled", adPresenter}, scene);
        boolean enabled = AdRemoteConfigHolder.getInstance().getBoolean(key, false);
        logger.debug("Check if " + adPresenter + " is enabled");
        if (enabled) {
            logger.debug("User Random Number is: " + randomInt);
            ConfigKey range = new ConfigKey("ads", new String[]{"EnabledRange", adPresenter}, scene != null ? scene.toUpperCase() : null);
            // No range means every random number is enabled. With range (10, 20), the numbers 10
            // through 20 enable the presenter and 21 does not.
            Pair<Integer, Integer> adsProviderRange = AdRemoteConfigHolder.getInstance().getIntRange(range);
            if (adsProviderRange == null) {
                logger.debug("Is Enabled, " + adPresenter);
                return true;
            } else if (randomInt < adsProviderRange.first || randomInt > adsProviderRange.second) {
                logger.debug("Random number is not in range(" + adsProviderRange.first
                        + ", " + adsProviderRange.second + "), don't enable " + adPresenter);
                return false;
            } else {
                logger.debug("Random number is in range(" + adsProviderRange.first
                        + ", " + adsProviderRange.second + "), enable " + adPresenter);
                return true;
            }
        } else {
            logger.debug(adPresenter + " is not enabled");
            return false;
        }
    }

    public static long getDelaySinceFreshInstall(@NonNull String adPresenter) {
        // Keyed by presenter only, with no scene qualifier; 0 when unset.
        ConfigKey key = new ConfigKey("ads", new String[]{"DelaySinceFreshInstall", adPresenter}, null);
        return AdRemoteConfigHolder.getInstance().getLong(key, 0L);
    }

    public static long getInterval(@NonNull String adPresenter) {
        ConfigKey key = new ConfigKey("ads", new String[]{"Interval", adPresenter}, null);
        return AdRemoteConfigHolder.getInstance().getLong(key, 0L);
    }

    @Nullable
    static List<Pair<String, Long>> getIntervalOfTwoAds(@NonNull String adPresenter) {
        ConfigKey key = new ConfigKey("ads", new String[]{"IntervalOfTwoAds", adPresenter}, null);
        RemoteConfigWrapper remoteConfig = AdRemoteConfigHolder.getInstance();
        if (!remoteConfig.isReady()) {
            RemoteConfigWrapper.logger.error("getKeyTimeValuePair. RemoteConfigController is not ready, return default. Key: " + key);
            return null;
        }
        String keyStr = remoteConfig.cache.get(key);
        if (TextUtils.isEmpty(keyStr)) {
            RemoteConfigWrapper.logger.debug("KeyStr is empty");
            return null;
        }
        String valueStr = remoteConfig.controller.getString(keyStr);
        ConfigValueParser parser = remoteConfig.parser;
        if (parser.isBlank(valueStr)) {
            return null;
        }
        // Trimming first keeps outer whitespace off the single item, and off the first and last
        // split items.
        String trimmedValue = valueStr.trim();
        List<Pair<String, Long>> pairs = new ArrayList<>();
        // Multiple "presenter:time" entries are separated by '|'
        if (trimmedValue.contains("|")) {
            // The bar is escaped because String.split takes a regular expression, in which a bare
            // | means alternation.
            String[] items = trimmedValue.split("\\|");
            for (String item : items) {
                Pair<String, Long> pair = parser.parseKeyTimeValuePair(item);
                if (pair != null) {
                    pairs.add(pair);
                }
            }
        } else {
            Pair<String, Long> pair = parser.parseKeyTimeValuePair(trimmedValue);
            if (pair != null) {
                pairs.add(pair);
            }
        }
        return pairs;
    }

    public static long getIntervalForProvider(@NonNull String adPresenter, @NonNull AdProviderEntity provider) {
        // Same setting name as getInterval, with the provider's adProviderStr as an extra path
        // segment, so each provider has its own interval.
        ConfigKey key = new ConfigKey("ads", new String[]{"Interval", adPresenter, provider.adProviderStr}, null);
        return AdRemoteConfigHolder.getInstance().getLong(key, 0L);
    }

    @Nullable
    public static String getAdUnitId(@NonNull String adPresenter, @NonNull AdProviderEntity provider, @Nullable String scene) {
        // The path uses provider.name rather than adProviderStr. The scene is a path segment
        // rather than an upper-cased qualifier, so its case must match the config.
        ConfigKey key = new ConfigKey("ads", new String[]{"AdUnitId", provider.name, adPresenter, scene}, null);
        return AdRemoteConfigHolder.getInstance().getString(key, null);
    }

    @Nullable
    public static AdSize2 getAdSize(@NonNull String adPresenter, @NonNull AdProviderEntity provider, @Nullable String scene) {
        ConfigKey key = new ConfigKey("ads", new String[]{"AdSize", provider.name, adPresenter, scene}, null);
        String value = AdRemoteConfigHolder.getInstance().getString(key, null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Only the first two comma-separated parts are used, each trimmed. For example, "320, 50"
        // becomes AdSize2(320, 50), and "320" logs an error and returns null. A non-number part
        // makes Integer.valueOf throw, which is caught and logged before returning null.
        String[] sizeValues = value.split(",");
        if (sizeValues.length < 2) {
            logger.error("AdSize string is invalid:" + value);
            return null;
        }
        try {
            return new AdSize2(Integer.valueOf(sizeValues[0].trim()), Integer.valueOf(sizeValues[1].trim()));
        } catch (Exception e) {
            logger.logException(e);
            return null;
        }
    }

    @Nullable
    public static String getAdInitInfo(@NonNull String adPresenter, @NonNull String projectKey) {
        ConfigKey key = new ConfigKey("ads", new String[]{"AdInitInfo", adPresenter, projectKey}, null);
        String initInfoStr = AdRemoteConfigHolder.getInstance().getString(key, null);
        if (initInfoStr == null) {
            return null;
        } else {
            return initInfoStr;
        }
    }

    public static boolean isPreloadEnabled(@NonNull String adPresenter) {
        // The path holds two null segments and the upper-cased presenter is the qualifier, so this
        // flag is looked up per presenter without a scene.
        ConfigKey key  = new ConfigKey("ads", new String[]{"PreloadEnabled", null, null}, adPresenter != null ? adPresenter.toUpperCase() : null);
        return AdRemoteConfigHolder.getInstance().getBoolean(key, false);
    }

    public static long getPreloadTimeoutPeriod(@NonNull AdProviderEntity provider) {
        ConfigKey key = new ConfigKey("ads", new String[]{"PreloadTimeoutPeriod", provider.adProviderStr}, null);
        // Keyed by provider only and shared by all presenters; 0 when unset.
        return AdRemoteConfigHolder.getInstance().getLong(key, 0L);
    }

    @Nullable
    public static String[] getDisabledVendorList(@NonNull String adPresenter) {
        String presenterStr = adPresenter != null ? adPresenter.toUpperCase() : null;
        // A single-segment path, with the upper-cased presenter as the qualifier.
        ConfigKey key = new ConfigKey("ads", new String[]{"DisabledVendorList"}, presenterStr);
        return AdRemoteConfigHolder.getInstance().getStringArray(key);
    }

    public static boolean isVideoStartMuted(@NonNull String adPresenter, @Nullable AdProviderEntity provider, @Nullable String scene) {
        // A null provider puts a null segment in the path. The default is true, so video starts
        // muted unless configured otherwise.
        ConfigKey key = new ConfigKey("ads", new String[]{"VideoStartMuted", adPresenter, provider == null ? null : provider.adProviderStr}, scene != null ? scene.toUpperCase() : null);
        return AdRemoteConfigHolder.getInstance().getBoolean(key, true);
    }

    public static boolean isTrackAdProviderEnabled(@NonNull String adPresenter, @Nullable String scene) {
        ConfigKey key = new ConfigKey("ads", new String[]{"TrackAdProviderEnabled", adPresenter}, scene != null ? scene.toUpperCase() : null);
        // Both tracking flags default to false when unset.
        return AdRemoteConfigHolder.getInstance().getBoolean(key, false);
    }

    public static boolean isTrackAdPresenterEnabled(@NonNull String adPresenter, @Nullable String scene) {
        ConfigKey key = new ConfigKey("ads", new String[]{"TrackAdPresenterEnabled", adPresenter}, scene != null ? scene.toUpperCase() : null);
        return AdRemoteConfigHolder.getInstance().getBoolean(key, false);
    }

    public static boolean isRemoteConfigReady() {
        return AdRemoteConfigHolder.getInstance().isReady();
    }

    public static long getAdMaxShowTimes(@NonNull String adPresenter, @Nullable String scene) {
        ConfigKey key = new ConfigKey("ads", new String[]{"AdMaxShowTimes", adPresenter}, scene != null ? scene.toUpperCase() : null);
        // Uses the holder's getLong overload without an explicit default, so a missing setting
        // yields whatever that overload returns.
        return AdRemoteConfigHolder.getInstance().getLong(key);
    }

    @Nullable
    public static String[] getOnlyButtonClickableVendorList(@NonNull String adPresenter, @Nullable String scene) {
        String sceneStr = scene != null ? scene.toUpperCase() : null;
        ConfigKey key = new ConfigKey("ads", new String[]{"OnlyButtonClickableVendorList", adPresenter}, sceneStr);
        return AdRemoteConfigHolder.getInstance().getStringArray(key);
    }

    @Nullable
    public static String[] getShowHighlightVendorList(@NonNull String adPresenter, @Nullable String scene) {
        String sceneStr = scene != null ? scene.toUpperCase() : null;
        ConfigKey key = new ConfigKey("ads", new String[]{"ShowHighlightVendorList", adPresenter}, sceneStr);
        return AdRemoteConfigHolder.getInstance().getStringArray(key);
    }

    public static boolean isAdResourcePreloadEnabled(@NonNull String adPresenter, @Nullable String scene) {
        // The scene is passed unchanged rather than upper-cased, and the flag defaults to true.
        ConfigKey key = new ConfigKey("ads", new String[]{"AdResourcePreloadEnabled", adPresenter}, scene);
        return AdRemoteConfigHolder.getInstance().getBoolean(key, true);
    }

    public static boolean isEnableFlashEffect(@NonNull String adPresenter) {
        ConfigKey key = new ConfigKey("ads", new String[]{"EnableFlashEffect", adPresenter}, null);
        return AdRemoteConfigHolder.getInstance().getBoolean(key, false);
    }

    public static long getAdRequestTimeoutTime(@NonNull String adPresenter, @Nullable String provider) {
        // The provider string is the key's qualifier and is not upper-cased; 0 when unset.
        ConfigKey key = new ConfigKey("ads", new String[]{"AdRequestTimeoutTime", adPresenter}, provider);
        return AdRemoteConfigHolder.getInstance().getLong(key, 0L);
    }

    /**
     * The ad sources whose native ads are shown in a frame, from a comma-separated config value.
     */
    @NonNull
    public static String[] getFramedAdSources(Context context, @Nullable String framedAdSourcesConfig) {
        // Null or empty input gives an empty array, so callers never get null.
        if (TextUtils.isEmpty(framedAdSourcesConfig)) {
            return new String[0];
        }
        // Each part is trimmed in place; for example, " a, b" gives ["a", "b"]. Empty parts
        // between commas stay as empty strings, while split drops trailing empty parts.
        String[] sources = framedAdSourcesConfig.split(",");
        for (int i = 0; i < sources.length; i++) {
            sources[i] = sources[i].trim();
        }
        return sources;
    }
}
