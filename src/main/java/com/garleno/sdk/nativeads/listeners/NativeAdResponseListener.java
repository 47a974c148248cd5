package com.garleno.sdk.nativeads.listeners;

import com.garleno.sdk.nativeads.NativeAd;

/**
 * Receives a loaded ad, on the main thread.
 */
public interface NativeAdResponseListener {
    void onNativeAdResponse(NativeAd ad);
}
