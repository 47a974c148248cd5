package com.welvelix.common.ad.presenter.listener;

import com.welvelix.common.ad.presenter.callback.NativeAndBannerPresenterCallback;

/**
 * What screens set as a card presenter's callback: onAdLoaded to show the ad, onAdError when no
 * provider could load one.
 */
public abstract class AdPresenterListener implements NativeAndBannerPresenterCallback {
    @Override
    public abstract void onAdLoaded(String type);

    public void onAdError() {
    }

    @Override
    public void onAdFailedToLoad() {
        onAdError();
    }

    @Override
    public void onAdClicked() {
    }
}
