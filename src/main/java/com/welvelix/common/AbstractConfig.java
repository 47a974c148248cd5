package com.welvelix.common;

/**
 * Typed reads of config values by {@link ConfigKey}.
 */
public abstract class AbstractConfig {
    public abstract boolean getBoolean(ConfigKey key, boolean defaultValue);

    public abstract String getString(ConfigKey key, String defaultValue);

    public abstract long getLong(ConfigKey key);

    public abstract String[] getStringArray(ConfigKey key);
}
