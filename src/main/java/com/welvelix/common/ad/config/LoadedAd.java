package com.welvelix.common.ad.config;

/**
 * A loaded ad whose resources can be preloaded.
 */
public interface LoadedAd {
}
