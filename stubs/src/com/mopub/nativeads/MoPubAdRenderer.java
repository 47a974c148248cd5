// Stand-in for the MoPub SDK's MoPubAdRenderer (the SDK is not served here): what MoPubNative renders
// a loaded ad with.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
