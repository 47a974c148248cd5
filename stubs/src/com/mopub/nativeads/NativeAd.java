// Stand-in for the MoPub SDK's NativeAd (the SDK is not served here): a loaded native ad. MoPubNative
// answers "no fill", so none is ever made.
package com.mopub.nativeads;

import android.view.View;

public final class NativeAd {

    private MoPubNativeEventListener eventListener;

    NativeAd() {
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void destroy() {
        eventListener = null;
    }

    public interface MoPubNativeEventListener {

        void onImpression(View view);

        void onClick(View view);
    }
}
