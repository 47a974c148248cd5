package com.garleno.sdk.ads;

/**
 * Rewarded video ad; served no more than YAInterstitialAd, so no reward is ever given.
 */
public class YARewardedVideoAd extends YAInterstitialVideoAd {

    public YARewardedVideoAd(String adUnitId) {
        super(adUnitId);
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        setInterstitialAdListener(listener);
    }

    public interface RewardedVideoAdListener extends InterstitialVideoAdListener {
        void onRewarded(String placementId);
    }
}
