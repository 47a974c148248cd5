// Stand-in for the MoPub SDK's NativeErrorCode (the SDK is not served here). Every stand-in request
// answers NETWORK_NO_FILL.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
