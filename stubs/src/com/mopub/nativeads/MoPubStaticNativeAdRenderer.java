// Stand-in for the MoPub SDK's MoPubStaticNativeAdRenderer (the SDK is not served here): renders a
// static native ad into the views its binder names.
package com.mopub.nativeads;

public final class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
