package com.welvelix.common.ad.presenter.callback;

import com.welvelix.common.ad.presenter.callback.InterstitialPresenterCallback;

/**
 * Interstitial callback with empty methods, to override only what is needed.
 */
public abstract class AdCallbackBase implements InterstitialPresenterCallback {
    @Override
    public void onAdLoaded(String adInfo) {
    }

    @Override
    public void onAdFailedToLoad() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClosed() {
    }
}
