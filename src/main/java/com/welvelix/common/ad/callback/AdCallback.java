package com.welvelix.common.ad.callback;

/**
 * Base for ad callbacks; onAdFailedToLoad is the one hook every subtype inherits.
 */
public interface AdCallback {
    void onAdFailedToLoad();
}
