// Stand-in for Google Mobile Ads' MediaView (the SDK is not served here): the frame a native ad's
// video plays in.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
