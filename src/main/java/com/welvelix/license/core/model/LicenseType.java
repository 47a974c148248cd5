package com.welvelix.license.core.model;

/**
 * Where a license comes from. Play in-app billing covers both one-time products and subscriptions.
 */
public final class LicenseType {
    public static final int FREE = 0;
    public static final int PLAY_PRO_IAB = 1;
}
