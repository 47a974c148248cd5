// Stand-in for Google Mobile Ads' VideoController (the SDK is not served here). Only a loaded ad
// hands one out, and no ad loads here.
package com.google.android.gms.ads;

public abstract class VideoController {

    public abstract boolean hasVideoContent();
}
