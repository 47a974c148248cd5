// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served here). There is no ad server to
// start, so initialising does nothing; the rewarded-video instance is shared, as the callers expect.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }

    /** No ad ever plays here, so there is no sound to set. */
    public static void setAppVolume(float volume) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
