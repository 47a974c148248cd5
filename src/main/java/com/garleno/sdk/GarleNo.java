package com.garleno.sdk;

import android.content.Context;
import android.util.Log;

import com.garleno.sdk.ads.YAInterstitialAd;
import com.garleno.sdk.ads.YAInterstitialVideoAd;
import com.garleno.sdk.ads.YARewardedVideoAd;

/**
 * Entry point of the SDK for the full-screen formats. None of them is served (see
 * YAInterstitialAd), so init only logs the app's token and consent; getInstance never returns null.
 */
public class GarleNo {
    private static final GarleNo INSTANCE = new GarleNo();

    /**
     * An android.util.Log priority; messages below it are not logged.
     */
    private int logLevel = Log.WARN;

    private GarleNo() {
    }

    public static void init(Context context, String appToken, boolean userConsent) {
        INSTANCE.log(Log.DEBUG, "Initialized with app token " + appToken + ", user consent: " + userConsent);
    }

    public static GarleNo getInstance() {
        return INSTANCE;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Writes the message to the log when its priority is at or above the level set.
     */
    public void log(int priority, String message) {
        if (priority >= logLevel) {
            Log.println(priority, "GarleNo", message);
        }
    }

    public YAInterstitialAd interstitialAd(String adUnitId) {
        return new YAInterstitialAd(adUnitId);
    }

    public YAInterstitialVideoAd interstitialVideoAd(String adUnitId) {
        return new YAInterstitialVideoAd(adUnitId);
    }

    public YARewardedVideoAd rewardedVideoAd(String adUnitId) {
        return new YARewardedVideoAd(adUnitId);
    }
}
