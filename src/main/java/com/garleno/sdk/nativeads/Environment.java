package com.garleno.sdk.nativeads;

/**
 * Environment the SDK points to
 */
public enum Environment {

    /**
     * Production Environment
     */
    PRODUCTION("https://sdk.garleno.com");

    /**
     * Base address for SDK requests; PRODUCTION is the only environment.
     */
    private final String url;

    Environment(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }
}
