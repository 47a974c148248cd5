/*
 * Video listener that also receives a reward notification.
 */
package com.welvelix.common.ad.event;

public interface RewardVideoEventListener extends VideoEventListener {
    void onReward();
}
