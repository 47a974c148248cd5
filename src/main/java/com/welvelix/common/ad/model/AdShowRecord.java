package com.welvelix.common.ad.model;

/**
 * Result of a show call: whether the ad was shown, full screen or not, and for how long.
 */
public class AdShowRecord {
    public boolean shown = false;
    public boolean fullScreen;
    public long showDuration;
}
