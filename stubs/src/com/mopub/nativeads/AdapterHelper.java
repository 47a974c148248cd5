// Stand-in for the MoPub SDK's AdapterHelper (the SDK is not served here): builds the view of a loaded
// native ad. MoPubNative answers "no fill", so there is never an ad to build a view for.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class AdapterHelper {

    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        return null;
    }
}
