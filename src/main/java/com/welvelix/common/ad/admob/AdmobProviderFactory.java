/*
 * Builds the Admob ad provider for one presenter and provider entity, and starts the Admob SDK
 * from configured init info. doCreateAdProvider reads the ad unit id and an optional size from the
 * AdConfigManager singleton. It then switches on the entity's adType string to choose one of five
 * provider classes, and returns null when config is missing or the type is unknown. On devices
 * that TestDeviceUtils flags as test devices, the Banner, Interstitial, RewardedVideo and Native
 * cases replace the configured id with a fixed test ad unit id. doInit decodes and parses a JSON
 * init string, then initializes the SDK and sets its ad volume.
 */
package com.welvelix.common.ad.admob;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdProviderFactoryBase;
import com.welvelix.common.ad.admob.providers.AdmobBannerProvider;
import com.welvelix.common.ad.admob.providers.AdmobInterstitialProvider;
import com.welvelix.common.ad.admob.providers.AdmobNativeExpressProvider;
import com.welvelix.common.ad.admob.providers.AdmobNativeProvider;
import com.welvelix.common.ad.admob.providers.AdmobRewardedVideoProvider;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.config.TestDeviceUtils;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.AdProvider;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdmobProviderFactory extends AdProviderFactoryBase {

    private static final Logger2 LOG = Logger2.createLogger("AdmobAdProviderFactory");

    public AdmobProviderFactory() {
        // The vendor name passed to the base class is the same key doInit uses to look up its init
        // info.
        super("Admob");
    }

    @Override
    public AdProvider doCreateAdProvider(Context context, String adPresenterName, AdProviderEntity adProviderEntity) {
        AdConfigManager adConfigManager = AdConfigManager.getInstance();
        // The id is resolved for each presenter and entity pair, and an empty result returns null
        // at once, before any type-specific handling.
        String adUnitId = adConfigManager.getAdUnitId(adPresenterName, adProviderEntity);
        if (TextUtils.isEmpty(adUnitId)) {
            LOG.error("Cannot get adUnitId by " + adPresenterName + "_" + adProviderEntity.name);
            return null;
        }
        LOG.debug("get adUnitId:" + adUnitId + " for " + adPresenterName + "_" + adProviderEntity.name);

        // The size may be null. Only the Banner and NativeBanner cases read it, and only Banner
        // has a fallback for null.
        AdSize2 adSize2 = adConfigManager.getAdSize(adPresenterName, adProviderEntity);

        String adType = adProviderEntity.adType;
        // Matching is on exact strings, and an unrecognized adType falls to default, so the method
        // returns null. A null adType makes the string switch throw NullPointerException.
        switch (adType) {
            case "Banner":
                // On a test device the configured id is replaced, and a missing size defaults to
                // 320 by 50, so a test banner can be built even with no configured size.
                if (TestDeviceUtils.isTestDevice(context)) {
                    adUnitId = "ca-app-pub-3940256099942544/6300978111";
                    if (adSize2 == null) {
                        adSize2 = new AdSize2(320, 50);
                    }
                    LOG.debug("User test ad unit id: ca-app-pub-3940256099942544/6300978111" + ", adPresenterStr: " + adPresenterName);
                }

                if (TextUtils.isEmpty(adUnitId)) {
                    LOG.error("adUnitId is empty");
                } else if (adSize2 == null) {
                    LOG.error("adSize is null");
                } else {
                    // The config's AdSize2 is converted to the SDK's AdSize from its width and
                    // height fields.
                    return new AdmobBannerProvider(context, adProviderEntity, adUnitId, new AdSize(adSize2.width, adSize2.height));
                }

                break;
            // Unlike Banner, NativeBanner keeps the configured id on test devices and has no size
            // fallback, so a null size ends in a null return.
            case "NativeBanner":
                if (TextUtils.isEmpty(adUnitId)) {
                    LOG.error("adUnitId is empty");
                } else if (adSize2 == null) {
                    LOG.error("adSize is null");
                } else {
                    return new AdmobNativeExpressProvider(context, adProviderEntity, adUnitId, new AdSize(adSize2.width, adSize2.height));
                }

                break;
            case "Interstitial":
                if (TestDeviceUtils.isTestDevice(context)) {
                    // One of two fixed test ids is picked at random on each call.
                    adUnitId = new Random().nextBoolean() ? "ca-app-pub-3940256099942544/1033173712" : "ca-app-pub-3940256099942544/8691691433";
                    LOG.debug("User test ad unit id: " + adUnitId + ", adPresenterStr: " + adPresenterName);
                }

                // Interstitial and RewardedVideo need no size, and once they reach their case they
                // always return a provider.
                return new AdmobInterstitialProvider(context, adProviderEntity, adUnitId);
            case "RewardedVideo":
                if (TestDeviceUtils.isTestDevice(context)) {
                    adUnitId = "ca-app-pub-3940256099942544/5224354917";
                    LOG.debug("User test ad unit id: ca-app-pub-3940256099942544/5224354917" + ", adPresenterStr: " + adPresenterName);
                }

                return new AdmobRewardedVideoProvider(context, adProviderEntity, adUnitId);
            case "Native":
                if (TestDeviceUtils.isTestDevice(context)) {
                    // As with Interstitial, one of two test ids is chosen at random on each call
                    // on a test device.
                    adUnitId = new Random().nextBoolean() ? "ca-app-pub-3940256099942544/2247696110" : "ca-app-pub-3940256099942544/1044960115";
                    LOG.debug("User test ad unit id: " + adUnitId + ", adPresenterStr: " + adPresenterName);
                }

                if (TextUtils.isEmpty(adUnitId)) {
                    LOG.error("adUnitId is empty");
                } else {
                    return new AdmobNativeProvider(context, adProviderEntity, adUnitId);
                }

                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean doInit(Context context) {
        AdConfigManager adConfigManager = AdConfigManager.getInstance();
        // Init info is looked up under the vendor name. Empty or missing info fails init without
        // touching the SDK.
        String adInitInfo = adConfigManager.getAdInitInfo("Admob");
        if (TextUtils.isEmpty(adInitInfo)) {
            LOG.error("AdInitInfo is null, fail to init ad vendor. Vendor Name: Admob");
            return false;
        }
        LOG.debug("AdInitInfo: " + adInitInfo);
        // Uri.decode undoes percent-encoding before the text is parsed as JSON.
        String decodeStr = Uri.decode(adInitInfo);
        if (TextUtils.isEmpty(decodeStr)) {
            LOG.error("Fail to decode adInitInfo, Vendor Name: Admob, adInitInfo: " + adInitInfo);
            return false;
        }

        LOG.debug("Decoded adInitInfo: " + decodeStr);
        try {
            JSONObject object = new JSONObject(decodeStr);
            // appId is the only required key. Without it, init logs an error and returns false.
            if (object.has("appId")) {
                MobileAds.initialize(context, object.getString("appId"));
                // Volume defaults to 1, and a configured value is clamped to the range 0 to 1. For
                // example, 1.5 becomes 1 and -0.2 becomes 0.
                float adVolume = 1f;
                if (object.has("adVolume")) {
                    adVolume = (float) object.getDouble("adVolume");
                    adVolume = Math.min(Math.max(0f, adVolume), 1f);
                }
                LOG.info("Set ad volume to " + adVolume);
                MobileAds.setAppVolume(adVolume);

                // True is returned only on this path, after both SDK calls have run.
                return true;
            } else {
                LOG.error("AdInitInfo is not well formatted, fail to init ad vendor. Vendor Name: Admob");
            }
        } catch (JSONException e) {
            LOG.error("AdInitInfo is not json format. Vendor Name: Admob", e);
        }

        return false;
    }
}
