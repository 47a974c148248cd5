// Stand-in for the MoPub SDK's MoPubVideoNativeAdRenderer (the SDK is not served here): renders a
// video native ad into the views its binder names.
package com.mopub.nativeads;

public final class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {

    private final MediaViewBinder viewBinder;

    public MoPubVideoNativeAdRenderer(MediaViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
