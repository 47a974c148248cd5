/*
 * Starts the MoPub SDK from configured init info and creates the banner, interstitial or native
 * provider for a command. doInit reads the vendor's init info from AdConfigManager, URL-decodes
 * it, parses it as JSON and starts the SDK with its adUnitId. doCreateAdProvider looks up the unit
 * id, and for banners the size, from the same manager and picks the adapter by entity.adType. On
 * missing or bad configuration both log and return false or null.
 */
package com.welvelix.common.ad.mopub;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.AdProviderFactoryBase;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.mopub.adapter.MopubBannerAdapter;
import com.welvelix.common.ad.mopub.adapter.MopubInterstitialAdapter;
import com.welvelix.common.ad.mopub.adapter.MopubNativeAdapter;
import com.welvelix.common.ad.provider.AdProvider;

import org.json.JSONException;
import org.json.JSONObject;

public final class MopubAdVendor extends AdProviderFactoryBase {
    /**
     * Package-private, so other classes in this package can log through the same logger.
     */
    static final Logger2 logger = Logger2.createLogger(Logger2.decode("2A001F113D2612371D001236031315290E072B08041E"));

    public MopubAdVendor() {
        // The vendor name given to the base class; the same literal is the key for the init info
        // lookup in doInit.
        super("Mopub");
    }

    /**
     * Returns true once initializeSdk has been called, not when initialization completes, since
     * the listener only logs completion. Each of the four failure paths (empty info, empty decode
     * result, no adUnitId, malformed JSON) logs and returns false before the SDK is touched.
     */
    @Override
    public final boolean doInit(Context context) {
        AdConfigManager adConfigManager = AdConfigManager.getInstance();
        String adInitInfo = adConfigManager.getAdInitInfo("Mopub");
        if (TextUtils.isEmpty(adInitInfo)) {
            logger.error("AdInitInfo is null. Do not initAdVendor");
            return false;
        }
        logger.debug("AdInitInfo: " + adInitInfo);

        // The info is expected to be URL-encoded; for example %7B%22adUnitId%22%3A%22abc%22%7D
        // decodes to {"adUnitId":"abc"}, which then parses with an adUnitId of abc.
        String decodedAdInitInfo = Uri.decode(adInitInfo);
        if (TextUtils.isEmpty(decodedAdInitInfo)) {
            logger.warn("Fail to decode adInitInfo, Vendor Name: Mopub, adInitInfo: " + adInitInfo);
            return false;
        }
        logger.debug("Decoded adInitInfo: " + decodedAdInitInfo);

        try {
            JSONObject adInitInfoJson = new JSONObject(decodedAdInitInfo);
            if (!adInitInfoJson.has("adUnitId")) {
                logger.warn("No AdUnitId in AdInitInfo, fail to init ad vendor. Vendor Name: Mopub");
                return false;
            }

            String sdkAdUnitId = adInitInfoJson.getString("adUnitId");
            SdkConfiguration.Builder sdkConfigBuilder = new SdkConfiguration.Builder(sdkAdUnitId);
            // MoPub debug logging is turned on only when the app logger's level value is at most
            // 2.
            if (Logger2.getLogLevel() <= 2) {
                sdkConfigBuilder.withLogLevel(MoPubLog.LogLevel.DEBUG);
            }
            MoPub.initializeSdk(context, sdkConfigBuilder.build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    logger.debug("==> onInitializationFinished");
                }
            });
        } catch (JSONException e) {
            logger.warn("AdInitInfo is not json format. Vendor Name: Mopub", e);
            return false;
        }
        return true;
    }

    /**
     * Returns null when no ad unit id is configured for this command and entity. Also returns null
     * when entity.adType is not one of the three exact, case-sensitive names below.
     */
    @Override
    public final AdProvider doCreateAdProvider(Context context, String commandId, AdProviderEntity entity) {
        AdConfigManager adConfigManager = AdConfigManager.getInstance();
        String adUnitId = adConfigManager.getAdUnitId(commandId, entity);
        if (TextUtils.isEmpty(adUnitId)) {
            logger.warn("Can not get adUnitId by " + commandId + "_" + entity.name);
            return null;
        }
        logger.debug("get adUnitId: " + adUnitId + " for " + commandId + "_" + entity.name);
        switch (entity.adType) {
            case "Banner":
                // Only banners need a size. It may be null, in which case the banner adapter
                // returns the bare view without a sized container.
                AdSize2 adSize = adConfigManager.getAdSize(commandId, entity);
                return new MopubBannerAdapter(context, entity, adUnitId, adSize);
            case "Interstitial":
                return new MopubInterstitialAdapter(context, entity, adUnitId);
            case "Native":
                return new MopubNativeAdapter(context, entity, adUnitId);
        }
        return null;
    }
}
