package com.garleno.sdk.nativeads.listeners;

import com.garleno.sdk.nativeads.NativeTypes;

/**
 * Events of one loaded ad, and the failure of its load.
 */
public interface NativeAdListener {
    void onAdClicked();

    void onAdImpression();

    void onFailure(NativeTypes.ErrorCode errorCode, Exception e);
}
