package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.SystemClock;

import com.welvelix.common.ad.callback.AdRewardCallback;
import com.welvelix.common.ad.event.RewardVideoEventListener;
import com.welvelix.common.ad.event.VideoEventListener;
import com.welvelix.common.ad.model.AdProviderEntity;

/**
 * A full-screen ad. Vendor subclasses report through adListener; its events reach the presenter's
 * listener as loaded, failed, clicked and closed.
 */
public abstract class InterstitialAdProvider extends LoadAndShowAdProvider {
    private AdRewardCallback interstitialAdListener;

    protected VideoEventListener adListener = new RewardVideoEventListener() {
        @Override
        public void onDismiss() {
            logger.info("Load requested, " + entity);
        }

        @Override
        public void onLoad() {
            loaded = true;
            loadedTime = SystemClock.elapsedRealtime();
            if (interstitialAdListener != null) {
                interstitialAdListener.onAdLoaded();
            }
        }

        @Override
        public void onError(String errorMsg) {
            logger.warn("Failed to load " + entity + ", " + errorMsg);
            loaded = false;
            if (interstitialAdListener != null) {
                interstitialAdListener.onAdFailedToLoad();
            }
        }

        @Override
        public void onStart() {
            if (interstitialAdListener != null) {
                interstitialAdListener.onAdClicked();
            }
        }

        @Override
        public void onImpression() {
            logger.info("Impression, " + entity);
        }

        @Override
        public void onClick() {
            logger.info("Shown, " + entity);
        }

        @Override
        public void onVideoEnd() {
            if (interstitialAdListener != null) {
                interstitialAdListener.onReward();
            }
        }

        @Override
        public void onReward() {
            logger.info("Rewarded, " + entity);
        }
    };

    public InterstitialAdProvider(Context context, AdProviderEntity entity) {
        super(context, entity);
    }

    public void setInterstitialAdListener(AdRewardCallback listener) {
        this.interstitialAdListener = listener;
    }

    public abstract void showAd(Context context);

    @Override
    public void destroy(Context context) {
        interstitialAdListener = null;
        super.destroy(context);
    }
}
