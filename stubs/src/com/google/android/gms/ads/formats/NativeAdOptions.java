// Stand-in for Google Mobile Ads' NativeAdOptions (the SDK is not served here).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * Keeps both options but, unlike the SDK class, gives no getters, so nothing reads them back.
 */
public final class NativeAdOptions {

    private final boolean returnUrlsForImageAssets;
    private final VideoOptions videoOptions;

    private NativeAdOptions(Builder builder) {
        this.returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
        this.videoOptions = builder.videoOptions;
    }

    public static final class Builder {

        private boolean returnUrlsForImageAssets;
        private VideoOptions videoOptions;

        public Builder setReturnUrlsForImageAssets(boolean returnUrlsForImageAssets) {
            this.returnUrlsForImageAssets = returnUrlsForImageAssets;
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
