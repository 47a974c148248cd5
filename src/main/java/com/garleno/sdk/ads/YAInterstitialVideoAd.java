/*
 * Adds video callbacks to the interstitial listener; the video listener is stored through
 * setInterstitialAdListener, so it receives the same load and show failures as the parent.
 */
package com.garleno.sdk.ads;

/**
 * Full-screen video ad; served no more than YAInterstitialAd.
 */
public class YAInterstitialVideoAd extends YAInterstitialAd {

    public YAInterstitialVideoAd(String adUnitId) {
        super(adUnitId);
    }

    public void setInterstitialVideoAdListener(InterstitialVideoAdListener listener) {
        setInterstitialAdListener(listener);
    }

    public interface InterstitialVideoAdListener extends InterstitialAdListener {
        void onVideoStart(String placementId);

        void onVideoEnd(String placementId);

        void onVideoSkipped(String placementId, int videoEndSecond);
    }
}
