// Stand-in for the MoPub SDK's MoPubErrorCode (the SDK is not served here). Every stand-in load
// answers NO_FILL.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
