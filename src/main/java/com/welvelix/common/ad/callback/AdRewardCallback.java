/*
 * Adds a reward notification to the loaded, clicked and failed hooks.
 */
package com.welvelix.common.ad.callback;

public interface AdRewardCallback extends AdDisplayCallback {
    void onReward();
}
