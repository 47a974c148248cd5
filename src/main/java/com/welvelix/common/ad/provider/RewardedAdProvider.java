/*
 * Gives rewarded vendors the interstitial event listener, typed for reward events.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.ad.event.RewardVideoEventListener;
import com.welvelix.common.ad.model.AdProviderEntity;

/**
 * A rewarded video, shown like an interstitial.
 */
public abstract class RewardedAdProvider extends InterstitialAdProvider {
    /**
     * The cast holds because InterstitialEventListener implements RewardVideoEventListener, and
     * adListener is already set when this initializer runs.
     */
    protected RewardVideoEventListener rewardedAdListener = (RewardVideoEventListener) adListener;

    public RewardedAdProvider(Context context, AdProviderEntity entity) {
        super(context, entity);
    }
}
