// Stand-in for the MoPub SDK's GooglePlayServicesAdRenderer (the SDK is not served here): renders an
// Admob native ad into the views its binder names.
package com.mopub.nativeads;

public final class GooglePlayServicesAdRenderer implements MoPubAdRenderer {

    private final MediaViewBinder viewBinder;

    public GooglePlayServicesAdRenderer(MediaViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
