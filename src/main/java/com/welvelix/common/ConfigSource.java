package com.welvelix.common;

/**
 * Where remote config values come from (GTM, or Firebase Remote Config beside GTM).
 */
public interface ConfigSource {
    long getLong(String key);

    String getString(String key);

    boolean hasValue(String key);

    boolean isReady();

    void reset();

    String getSourceName();
}
