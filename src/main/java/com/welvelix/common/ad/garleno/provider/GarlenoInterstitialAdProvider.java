/*
 * Adapts one GarleNo interstitial to the InterstitialAdProvider contract. loadAd creates the SDK
 * ad for adUnitId, registers a listener that turns SDK events into adListener calls, and starts
 * loading. showAd and destroy then act on the same interstitialAd field, so loadAd must come first
 * for either to do anything. Load success, load failure, click and card close are forwarded; the
 * remaining SDK callbacks only log.
 */
package com.welvelix.common.ad.garleno.provider;

import android.content.Context;
import android.os.Handler;

import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.Logger2;
import com.garleno.sdk.YAErrorCode;
import com.garleno.sdk.GarleNo;
import com.garleno.sdk.ads.YAInterstitialAd;

/**
 * Wraps a GarleNo interstitial; forwarded SDK callbacks reach adListener through the handler.
 */
public final class GarlenoInterstitialAdProvider extends InterstitialAdProvider {
    private static final Logger2 logger = Logger2.createLogger("GarlenoInterstitialAdProvider");
    private String adUnitId;
    /**
     * new Handler() binds to the Looper of the thread that constructs this provider, so posted
     * listener calls run on that thread; constructing on a thread without a Looper throws.
     */
    private Handler handler;
    private YAInterstitialAd interstitialAd;

    public GarlenoInterstitialAdProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);
        this.adUnitId = adUnitId;
        this.handler = new Handler();
    }

    @Override
    public final void loadAd(Context context) {
        logger.debug("loadAd, provider entity: " + entity + ", ad unit id:" + adUnitId);
        // Each call makes a fresh SDK ad and drops the reference to any previous one without
        // calling anything on it.
        this.interstitialAd = GarleNo.getInstance().interstitialAd(adUnitId);
        this.interstitialAd.setInterstitialAdListener(new YAInterstitialAd.InterstitialAdListener() {
            @Override
            public final void onCardShow(String placementId) {
                GarlenoInterstitialAdProvider.logger.debug("==> onCardShow, " + placementId);
            }

            @Override
            public final void onCardClose(String placementId) {
                GarlenoInterstitialAdProvider.logger.debug("==> onCardClose, " + placementId);
                // Card close is reported to the listener as onVideoEnd.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        GarlenoInterstitialAdProvider.this.adListener.onVideoEnd();
                    }
                });
            }

            @Override
            public final void onAdClick(String placementId) {
                GarlenoInterstitialAdProvider.logger.debug("==> onAdClick, " + placementId);
                // An SDK click is reported to the listener as onStart.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        GarlenoInterstitialAdProvider.this.adListener.onStart();
                    }
                });
            }

            @Override
            public final void onAdLeftApplication(String placementId) {
                GarlenoInterstitialAdProvider.logger.debug("==> onAdLeftApplication, " + placementId);
            }

            @Override
            public final void onLoadSuccess(String placementId) {
                GarlenoInterstitialAdProvider.logger.debug("==> onLoadSuccess, " + placementId);
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        GarlenoInterstitialAdProvider.this.adListener.onLoad();
                    }
                });
            }

            @Override
            public final void onLoadFailure(String placementId, final YAErrorCode errCode, Exception exception) {
                GarlenoInterstitialAdProvider.logger.warn("==> onLoadFailure, " + placementId + ", errorCode: " + errCode, exception);
                // errCode is final so the posted Runnable can capture it; the message is
                // "ErrorCode: " plus String.valueOf(errCode), which becomes "ErrorCode: null" if
                // the SDK passes null.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        GarlenoInterstitialAdProvider.this.adListener.onError("ErrorCode: " + String.valueOf(errCode));
                    }
                });
            }

            @Override
            public final void onShowFailure(String placementId, YAErrorCode errCode, Exception exception) {
                // Show failures only log; adListener hears nothing.
                GarlenoInterstitialAdProvider.logger.warn("==> onShowFailure, " + placementId + ", errorCode:" + errCode, exception);
            }

            @Override
            public final void onAdStarted(String placementId) {
                GarlenoInterstitialAdProvider.logger.debug("==> onAdStarted, " + placementId);
            }

            @Override
            public final void onAdEnded(String placementId) {
                GarlenoInterstitialAdProvider.logger.debug("==> onAdEnded, " + placementId);
            }
        });
        this.interstitialAd.load();
        // onDismiss is called directly on the caller's thread as soon as load() returns, not
        // posted through handler.
        adListener.onDismiss();
    }

    @Override
    public final long getCacheDuration() {
        // Same value as the other GarleNo video and rewarded providers; the native provider
        // returns 3600000.
        return 1800000;
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final void showAd(Context context) {
        logger.debug("showAd, provider entity: " + entity + ", ad unit id:" + adUnitId);
        // Show is skipped if loadAd never ran or if destroy cleared the ad.
        if (this.interstitialAd != null) {
            this.interstitialAd.show();
            // onClick is reported directly once show() returns, and only when show() was actually
            // called.
            adListener.onClick();
        }
    }

    @Override
    public final void destroy(Context context) {
        // Only drops the reference: no SDK method is called, and showAd does nothing until loadAd
        // runs again.
        if (this.interstitialAd != null) {
            this.interstitialAd = null;
        }
    }
}
