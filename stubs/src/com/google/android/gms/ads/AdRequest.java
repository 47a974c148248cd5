// Stand-in for Google Mobile Ads' AdRequest (the SDK is not served here): an empty request.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code every stand-in load reports: no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
