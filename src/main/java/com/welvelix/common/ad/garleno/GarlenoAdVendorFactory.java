/*
 * Turns an ad config entry into a GarleNo-backed AdProvider and starts the GarleNo SDK from vendor
 * init data. doInit reads percent-encoded JSON from AdConfigManager, initializes the SDK with its
 * adToken and keeps the optional nativeAdToken in a field. doCreateAdProvider later looks up the
 * ad unit id, maps adType to one of four provider classes, and passes that token only to the
 * native provider. Every lookup, parse or mapping failure yields null or false rather than an
 * exception.
 */
package com.welvelix.common.ad.garleno;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.welvelix.common.ad.AdProviderFactoryBase;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.garleno.provider.GarlenoInterstitialAdProvider;
import com.welvelix.common.ad.garleno.provider.GarlenoInterstitialVideoAdProvider;
import com.welvelix.common.ad.garleno.provider.GarlenoNativeAdProvider;
import com.welvelix.common.ad.garleno.provider.GarlenoRewardedVideoAdProvider;
import com.welvelix.common.Logger2;
import com.garleno.sdk.GarleNo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates GarleNo ad providers. doInit must run first so that nativeAdToken is available.
 */
public final class GarlenoAdVendorFactory extends AdProviderFactoryBase {
    private static final Logger2 logger = Logger2.createLogger("GarlenoAdProviderFactory");
    /**
     * Stays null unless a successful doInit found nativeAdToken in the JSON; the native provider
     * then rejects every fetchAd with an error.
     */
    private String nativeAdToken;

    public GarlenoAdVendorFactory() {
        super("Garleno");
    }

    @Override
    public final AdProvider doCreateAdProvider(Context context, String vendorName, AdProviderEntity providerEntity) {
        String adUnitId = AdConfigManager.getInstance().getAdUnitId(vendorName, providerEntity);
        if (TextUtils.isEmpty(adUnitId)) {
            logger.error("Cannot get adUnitId by " + vendorName + "_" + providerEntity.name);
            return null;
        }

        logger.debug("Get adUnitId: " + adUnitId + " for " + vendorName + "_" + providerEntity.name);

        // 65535 is the largest char value and serves as a not-matched sentinel: an adType outside
        // the five strings below falls to the default branch and returns null. adType must be
        // non-null, because a switch on a null String throws NullPointerException. Example:
        // "RewardedVideo" sets 4, which builds GarlenoRewardedVideoAdProvider.
        char typeIndex = 65535;
        switch (providerEntity.adType) {
            case "Native":
                typeIndex = 0;
                break;
            case "Banner":
                typeIndex = 1;
                break;
            case "Interstitial":
                typeIndex = 2;
                break;
            case "InterstitialVideo":
                typeIndex = 3;
                break;
            case "RewardedVideo":
                typeIndex = 4;
                break;
        }

        switch (typeIndex) {
            case 0:
                return new GarlenoNativeAdProvider(context, providerEntity, nativeAdToken, adUnitId);
            case 1:
                // Unlike an unknown type, Banner logs a warning before returning null.
                logger.warn("Garleno doesn't support banner ads.");
                return null;
            case 2:
                return new GarlenoInterstitialAdProvider(context, providerEntity, adUnitId);
            case 3:
                return new GarlenoInterstitialVideoAdProvider(context, providerEntity, adUnitId);
            case 4:
                return new GarlenoRewardedVideoAdProvider(context, providerEntity, adUnitId);
            default:
                return null;
        }
    }

    @Override
    public final boolean doInit(Context context) {
        String adInitInfo = AdConfigManager.getInstance().getAdInitInfo("Garleno");
        if (adInitInfo == null) {
            logger.warn("AdInitInfo is null. Don't initAdVendor");
            return false;
        }
        logger.debug("AdInitInfo: " + adInitInfo);

        // Uri.decode turns %XX escapes back into characters before JSON parsing.
        String adInitJson = Uri.decode(adInitInfo);
        if (TextUtils.isEmpty(adInitJson)) {
            logger.error("Fail to decode adInitInfo, Vendor Name: Garleno, adInitInfo: " + adInitInfo);
            return false;
        }
        logger.debug("Decoded adInitInfo: " + adInitJson);
        try {
            JSONObject jsonObject = new JSONObject(adInitJson);
            if (!jsonObject.has("adToken")) {
                logger.error("No adToken in AdInitInfo, fail to init ad vendor. Vendor Name: Garleno");
                return false;
            }
            // The SDK is initialized only once adToken is known to be present, and nativeAdToken
            // is read afterwards as optional. Example: {"adToken":"a","nativeAdToken":"b"}
            // initializes with "a" and stores "b"; without nativeAdToken the field keeps its
            // earlier value.
            GarleNo.init(context, jsonObject.getString("adToken"), true);
            // The SDK's log level is changed only when Logger2's level is 2 or lower; otherwise it
            // stays as init left it.
            if (Logger2.getLogLevel() <= 2) {
                GarleNo.getInstance().setLogLevel(3);
            }
            if (jsonObject.has("nativeAdToken")) {
                nativeAdToken = jsonObject.getString("nativeAdToken");
            }
            return true;
        } catch (JSONException e) {
            // Malformed JSON is logged and reported as false, the same failure signal the caller
            // gets for missing init data.
            logger.error("AdInitInfo is not json format. Vendor Name: Garleno", e);
            return false;
        }
    }
}
