/*
 * Adapts one GarleNo interstitial video to the InterstitialAdProvider contract and names its type
 * "InterstitialVideo". loadAd builds the SDK ad, attaches a listener and starts loading. Click,
 * load success and load failure are posted through handler to adListener, and show failure is only
 * logged. showAd and destroy work on the same interstitialVideoAd field that loadAd sets.
 */
package com.welvelix.common.ad.garleno.provider;

import android.content.Context;
import android.os.Handler;

import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.Logger2;
import com.garleno.sdk.YAErrorCode;
import com.garleno.sdk.GarleNo;
import com.garleno.sdk.ads.YAInterstitialVideoAd;

/**
 * Wraps a GarleNo interstitial video. Only click and load results are forwarded; the other SDK
 * callbacks are ignored.
 */
public final class GarlenoInterstitialVideoAdProvider extends InterstitialAdProvider {
    private static final Logger2 logger = Logger2.createLogger("GarlenoInterstitialVideoAdProvider");
    private String adUnitId;
    /**
     * new Handler() binds to the constructing thread's Looper, so posted listener calls run on
     * that thread, which must have a Looper.
     */
    private Handler handler;
    private YAInterstitialVideoAd interstitialVideoAd;

    public GarlenoInterstitialVideoAdProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);
        this.adUnitId = adUnitId;
        this.handler = new Handler();
    }

    @Override
    public final void loadAd(Context context) {
        logger.debug("loadAd, provider entity: " + entity + ", ad unit id:" + adUnitId);
        // Every call replaces any earlier SDK ad reference with a new one.
        this.interstitialVideoAd = GarleNo.getInstance().interstitialVideoAd(adUnitId);
        this.interstitialVideoAd.setInterstitialVideoAdListener(new YAInterstitialVideoAd.InterstitialVideoAdListener() {
            // Unlike GarlenoInterstitialAdProvider, card close is not forwarded here, so
            // adListener receives no onVideoEnd from this provider.
            @Override
            public final void onVideoStart(String placementId) {
            }

            @Override
            public final void onVideoEnd(String placementId) {
            }

            @Override
            public final void onVideoSkipped(String placementId, int videoEndSecond) {
            }

            @Override
            public final void onCardShow(String placementId) {
            }

            @Override
            public final void onCardClose(String placementId) {
            }

            @Override
            public final void onAdClick(String placementId) {
                GarlenoInterstitialVideoAdProvider.logger.debug("==> onAdClick");
                // An SDK click reaches the listener as onStart.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        GarlenoInterstitialVideoAdProvider.this.adListener.onStart();
                    }
                });
            }

            @Override
            public final void onAdLeftApplication(String placementId) {
            }

            @Override
            public final void onLoadSuccess(String placementId) {
                GarlenoInterstitialVideoAdProvider.logger.debug("==> onLoadSuccess");
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        GarlenoInterstitialVideoAdProvider.this.adListener.onLoad();
                    }
                });
            }

            @Override
            public final void onLoadFailure(String placementId, final YAErrorCode errCode, Exception exception) {
                GarlenoInterstitialVideoAdProvider.logger.warn("==> onLoadFailure, ErrorCode: " + errCode + ",", exception);
                // The message has no space after the colon, unlike the plain interstitial: code X
                // gives "ErrorCode:X", and a null code gives "ErrorCode:null".
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        GarlenoInterstitialVideoAdProvider.this.adListener.onError("ErrorCode:" + String.valueOf(errCode));
                    }
                });
            }

            @Override
            public final void onShowFailure(String placementId, YAErrorCode errCode, Exception exception) {
                // Only logs; adListener is not told.
                GarlenoInterstitialVideoAdProvider.logger.warn("onShowFailure, errorCode:" + errCode, exception);
            }

            @Override
            public final void onAdStarted(String placementId) {
            }

            @Override
            public final void onAdEnded(String placementId) {
            }
        });
        this.interstitialVideoAd.load();
        // onDismiss is called directly on the caller's thread right after load() returns, not
        // through handler.
        adListener.onDismiss();
    }

    @Override
    public final long getCacheDuration() {
        // Matches the plain interstitial and rewarded providers; half the native provider's value.
        return 1800000;
    }

    @Override
    public final String getAdTypeName() {
        // This is the same string the factory matches to build this class.
        return "InterstitialVideo";
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final void showAd(Context context) {
        logger.debug("showAd, provider entity: " + entity + ", ad unit id:" + adUnitId);
        // Show is skipped, and no show reported, if loadAd never ran or if destroy cleared the ad.
        if (this.interstitialVideoAd != null) {
            this.interstitialVideoAd.show();
            // onClick is reported directly once show() returns.
            adListener.onClick();
        }
    }

    @Override
    public final void destroy(Context context) {
        // Drops the reference only; the SDK ad gets no call, and showAd becomes a no-op.
        if (this.interstitialVideoAd != null) {
            this.interstitialVideoAd = null;
        }
    }
}
