/*
 * A NativeAdResponseListener that ignores every ad response, offered as one shared INSTANCE
 * wherever a response listener is needed.
 */
package com.garleno.sdk.nativeads.listeners;

import com.garleno.sdk.nativeads.NativeAd;

public class EmptyNativeAdResponseListener implements NativeAdResponseListener {

    public static final EmptyNativeAdResponseListener INSTANCE = new EmptyNativeAdResponseListener();

    @Override
    public void onNativeAdResponse(NativeAd ad) {
    }
}
