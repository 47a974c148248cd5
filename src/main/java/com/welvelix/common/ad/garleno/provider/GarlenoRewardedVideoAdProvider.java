/*
 * Adapts one GarleNo rewarded video to RewardedAdProvider. loadAd builds the SDK ad for adUnitId,
 * attaches a listener and starts loading. The listener turns reward, card close, click, load
 * success and load failure into rewardedAdListener calls; show failure and card show only log, and
 * the other callbacks are empty. showAd and destroy then act on the rewardedVideoAd field that
 * loadAd set.
 */
package com.welvelix.common.ad.garleno.provider;

import android.content.Context;
import android.os.Handler;

import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.RewardedAdProvider;
import com.welvelix.common.Logger2;
import com.garleno.sdk.YAErrorCode;
import com.garleno.sdk.GarleNo;
import com.garleno.sdk.ads.YARewardedVideoAd;

/**
 * Wraps a GarleNo rewarded video. onRewarded and onCardClose call rewardedAdListener on the SDK's
 * callback thread; click and load results are posted.
 */
public final class GarlenoRewardedVideoAdProvider extends RewardedAdProvider {
    private static final Logger2 logger = Logger2.createLogger("GarlenoRewardedVideoAdProvider");
    private String adUnitId;
    /**
     * Bound to the constructing thread's Looper; only click and load results go through it.
     */
    private Handler handler;
    private YARewardedVideoAd rewardedVideoAd;

    public GarlenoRewardedVideoAdProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);
        this.adUnitId = adUnitId;
        this.handler = new Handler();
    }

    @Override
    public final void loadAd(Context context) {
        // Each call replaces any previous SDK ad reference without calling anything on the old
        // one.
        this.rewardedVideoAd = GarleNo.getInstance().rewardedVideoAd(adUnitId);
        this.rewardedVideoAd.setRewardedVideoAdListener(new YARewardedVideoAd.RewardedVideoAdListener() {
            @Override
            public final void onRewarded(String placementId) {
                GarlenoRewardedVideoAdProvider.logger.debug("onRewarded");
                // onReward reaches the listener only from this SDK callback; showAd never issues
                // it.
                GarlenoRewardedVideoAdProvider.this.rewardedAdListener.onReward();
            }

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
                GarlenoRewardedVideoAdProvider.logger.debug("==> onCardShow");
            }

            @Override
            public final void onCardClose(String placementId) {
                // Card close is reported as onVideoEnd, the same mapping the plain interstitial
                // provider uses.
                GarlenoRewardedVideoAdProvider.this.rewardedAdListener.onVideoEnd();
            }

            @Override
            public final void onAdClick(String placementId) {
                GarlenoRewardedVideoAdProvider.logger.debug("==> onAdClick");
                // An SDK click reaches the listener as onStart.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        GarlenoRewardedVideoAdProvider.this.rewardedAdListener.onStart();
                    }
                });
            }

            @Override
            public final void onAdLeftApplication(String placementId) {
            }

            @Override
            public final void onLoadSuccess(String placementId) {
                GarlenoRewardedVideoAdProvider.logger.debug("==> onLoadSuccess");
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        GarlenoRewardedVideoAdProvider.this.rewardedAdListener.onLoad();
                    }
                });
            }

            @Override
            public final void onLoadFailure(String placementId, final YAErrorCode errCode, Exception exception) {
                GarlenoRewardedVideoAdProvider.logger.warn("==> onLoadFailure, ErrorCode: " + errCode + ",", exception);
                // The message has no space after the colon: a null code gives "ErrorCode:null".
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        GarlenoRewardedVideoAdProvider.this.rewardedAdListener.onError("ErrorCode:" + String.valueOf(errCode));
                    }
                });
            }

            @Override
            public final void onShowFailure(String placementId, YAErrorCode errCode, Exception exception) {
                // Only logs; the listener is not told.
                GarlenoRewardedVideoAdProvider.logger.warn("onShowFailure, errorCode:" + errCode, exception);
            }

            @Override
            public final void onAdStarted(String placementId) {
            }

            @Override
            public final void onAdEnded(String placementId) {
            }
        });
        this.rewardedVideoAd.load();
        // onDismiss is called directly as soon as load() returns, not through handler.
        rewardedAdListener.onDismiss();
    }

    @Override
    public final long getCacheDuration() {
        // Same as the interstitial providers, and half the native provider's value.
        return 1800000;
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final void showAd(Context context) {
        // Skips the SDK show when loadAd never ran or destroy cleared the ad.
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.show();
        }
        // Unlike the interstitial providers, onClick is reported even when rewardedVideoAd is null
        // and no show happened.
        rewardedAdListener.onClick();
    }

    @Override
    public final void destroy(Context context) {
        // Drops the reference only; a later showAd skips show() but still reports onClick.
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd = null;
        }
    }
}
