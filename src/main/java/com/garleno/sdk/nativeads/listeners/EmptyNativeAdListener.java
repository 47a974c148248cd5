/*
 * A NativeAdListener whose click, impression and failure callbacks all do nothing; the shared
 * INSTANCE can stand in wherever a listener is required.
 */
package com.garleno.sdk.nativeads.listeners;

import com.garleno.sdk.nativeads.NativeTypes;

public class EmptyNativeAdListener implements NativeAdListener {

    public final static NativeAdListener INSTANCE = new EmptyNativeAdListener();

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onFailure(NativeTypes.ErrorCode errorCode, Exception e) {
    }
}
