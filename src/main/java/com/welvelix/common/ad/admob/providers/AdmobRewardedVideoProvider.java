/*
 * Loads and shows an Admob rewarded video through the SDK's shared RewardedVideoAd instance,
 * reporting a subset of its events to the base class's rewardedAdListener. loadAd fetches the
 * instance for the given context, installs a new listener and starts the load. showAd and isReady
 * check the same instance's loaded state. destroy passes the context to the SDK's destroy and then
 * to the base class.
 */
package com.welvelix.common.ad.admob.providers;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.welvelix.common.Logger2;
import com.welvelix.common.ad.model.AdProviderEntity;
import com.welvelix.common.ad.provider.RewardedAdProvider;

public final class AdmobRewardedVideoProvider extends RewardedAdProvider {

    private static final Logger2 LOG = Logger2.createLogger(Logger2.decode("260B020B3D3513100E1D003A03200E0B0A0B1E03261500190D3B0204"));
    private RewardedVideoAdListener listener;
    private RewardedVideoAd rewardedVideoAd;
    private String adUnitId;

    public AdmobRewardedVideoProvider(Context context, AdProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);

        this.adUnitId = adUnitId;
    }

    @Override
    public void loadAd(Context context) {
        // A non-Activity context only logs an error, and loading still proceeds with it.
        if (!(context instanceof Activity)) {
            LOG.error(" It's important to use an Activity context instead of an Application context when calling MobileAds.getRewardedVideoAdInstance(). If your ad placement is configured for medation, this context is passed to mediation adapters, and several adapters require an Activity context to load ads.");
        }

        // This provider uses the context argument rather than the base class's adContext.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        // Forwarded events: loaded goes to onLoad, closed to onVideoEnd, left application (treated
        // as a click) to onStart, and load failure to onError. Opened, started, completed and
        // rewarded are only logged, so the reward item never reaches rewardedAdListener.
        listener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                LOG.debug("==> onRewardedVideoAdLoaded, " + entity);
                rewardedAdListener.onLoad();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                LOG.debug("==> onRewardedVideoAdOpened. , " + entity);
            }

            @Override
            public void onRewardedVideoStarted() {
                LOG.debug("==> onRewardedVideoStarted., " + entity);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                LOG.debug("==> onRewardedVideoAdClosed., " + entity);
                rewardedAdListener.onVideoEnd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                LOG.debug("==> onRewarded. " + entity + ", " + (rewardItem == null ? "RewardItem is null" : "Type: " + rewardItem.getType() + ", amount: " + rewardItem.getAmount()));
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                LOG.debug("==> onRewardedVideoAdLeftApplication. It is when ad clicked., " + entity);
                rewardedAdListener.onStart();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                LOG.debug("==> onRewardedVideoAdFailedToLoad. ErrorCode: " + errorCode + ", " + entity);
                rewardedAdListener.onError("ErrorCode: " + errorCode);
            }

            @Override
            public void onRewardedVideoCompleted() {
                LOG.debug("==> onRewardedVideoCompleted, " + entity);
            }
        };
        rewardedVideoAd.setRewardedVideoAdListener(listener);
        // The unit id is passed to loadAd itself rather than set on the ad object.
        rewardedVideoAd.loadAd(adUnitId,
                new AdRequest.Builder()
                        .build());
        // onDismiss follows the load request with no try block, so an exception from the SDK calls
        // above goes to the caller and onDismiss is skipped.
        rewardedAdListener.onDismiss();
    }

    @Override
    public void showAd(Context context) {
        // A null ad means loadAd was never called. Showing an ad that is not yet loaded only logs.
        if (rewardedVideoAd == null) {
            LOG.error("mRewardedVideoAd is null");
            return;
        }

        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
            // onClick is reported as soon as show() is called, not from an SDK callback.
            rewardedAdListener.onClick();
        } else {
            LOG.error("RewardedVideoAd not loaded. Failed to show.");
        }
    }

    @Override
    public boolean isReady() {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void destroy(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(context);
        }
        listener = null;
        super.destroy(context);
    }

    @Override
    public long getCacheDuration() {
        // Thirty minutes: 30 * 60 * 1000 = 1,800,000 ms, half the hour used by the interstitial
        // and native providers.
        return 30 * 60 * 1000;
    }
}
