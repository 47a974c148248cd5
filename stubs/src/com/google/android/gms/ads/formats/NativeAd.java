// Stand-in for Google Mobile Ads' NativeAd (the SDK is not served here): the image asset type of a
// loaded native ad. No ad loads here, so nothing implements it.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Uri getUri();
    }
}
