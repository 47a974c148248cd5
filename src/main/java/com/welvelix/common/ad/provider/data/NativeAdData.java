package com.welvelix.common.ad.provider.data;

/**
 * Texts and icon of a loaded native ad, bound by the view builder.
 */
public class NativeAdData {
    public String headline;
    public String body;
    public String iconUrl;
    public String callToAction;
}
