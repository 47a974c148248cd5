// Stand-in for Google Mobile Ads' RewardItem (the SDK is not served here): a reward for a watched
// video. No video plays here, so nothing implements it.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
