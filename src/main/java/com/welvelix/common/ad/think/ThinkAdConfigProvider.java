package com.welvelix.common.ad.think;

/**
 * The app's settings for the maker's own ads (house ads and the app wall).
 */
public interface ThinkAdConfigProvider {
    boolean isStagingServer();

    int getConfigVersion();

    String getConfigUrl();

    /**
     * The bundled config, used until a fetched one is cached.
     */
    String getDefaultString();

    String getAdUnitPrefix();

    boolean isAdEnabled();
}
