package com.welvelix.common.ad.callback;

/**
 * Reports an ad being shown and later dismissed.
 */
public interface AdDisplayCallback extends AdCallback {
    void onShow();
    void onDismiss();
}
