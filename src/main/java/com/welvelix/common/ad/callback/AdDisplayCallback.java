package com.welvelix.common.ad.callback;

/**
 * Reports an ad being loaded and later clicked.
 */
public interface AdDisplayCallback extends AdCallback {
    void onAdLoaded();
    void onAdClicked();
}
