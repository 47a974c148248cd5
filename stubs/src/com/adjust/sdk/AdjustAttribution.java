// Stand-in for the Adjust SDK's AdjustAttribution (the SDK is not served here): where an install came
// from, as Adjust's server reports it.
package com.adjust.sdk;

public final class AdjustAttribution {

    public String network;
}
