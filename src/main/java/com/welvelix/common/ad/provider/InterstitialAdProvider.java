/*
 * Turns a full-screen vendor's events into the loaded state that LoadAndShowAdProvider keeps and
 * into calls on the presenter's AdRewardCallback. A load sets loaded and loadedTime before
 * notifying, so isAdLoaded can already be true inside onAdLoaded if isReady agrees. An error
 * clears loaded before the base class reports the failure. destroy clears the listener first; then
 * LoadAndShowAdProvider clears loaded and AdProvider marks the provider destroyed.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.SystemClock;

import com.welvelix.common.ad.callback.AdCallback;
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

    protected VideoEventListener adListener = new InterstitialEventListener();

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

    /**
     * A RewardVideoEventListener, so that RewardedAdProvider reports rewards through the same one.
     */
    private class InterstitialEventListener extends ProviderEventListener implements RewardVideoEventListener {
        @Override
        protected AdCallback getListener() {
            return interstitialAdListener;
        }

        @Override
        public void onLoad() {
            loaded = true;
            // Measured on the boot-relative clock, so changes to the wall clock cannot age the
            // load.
            loadedTime = SystemClock.elapsedRealtime();
            if (interstitialAdListener != null) {
                interstitialAdListener.onAdLoaded();
            }
        }

        @Override
        public void onError(String errorMsg) {
            // Cleared first, so a failed reload does not leave an earlier load counted as usable.
            loaded = false;
            super.onError(errorMsg);
        }

        @Override
        public void onStart() {
            if (interstitialAdListener != null) {
                interstitialAdListener.onAdClicked();
            }
        }

        /**
         * The end of the video is what reaches the presenter as onReward; the vendor's own reward
         * event below only logs, through LoadAndShowAdProvider's logger.
         */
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
    }
}
