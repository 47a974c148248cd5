/*
 * Builds the single instance on first use and reads values through the inherited isReady,
 * controller, parser and logger.
 */
package com.welvelix.common;

/**
 * The app's remote config: one instance, fed by MainApplication with the GTM or Firebase Remote
 * Config source. Reads by plain key name skip the ConfigKey mapping.
 */
public final class ConfigManager extends RemoteConfigWrapper {
    /**
     * volatile together with the double check below makes the built instance visible to other
     * threads, and the lock is taken only while the instance is still null.
     */
    private static volatile ConfigManager instance;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private ConfigManager() {
    }

    public String getString(String key, String defaultValue) {
        // Before the source is ready, each read logs and falls back: getString to defaultValue,
        // getLong to 0, getStringArray to null.
        if (!isReady()) {
            logger.error("getString. Not ready, return default. Key: " + key);
            return defaultValue;
        }
        String value = controller.getString(key);
        // A value the parser calls blank also gives defaultValue; getLong skips the parser and
        // returns the controller's value as it is.
        return parser.isBlank(value) ? defaultValue : parser.parseString(value);
    }

    public long getLong(String key) {
        if (!isReady()) {
            logger.error("getLong. Not ready, return 0. Key: " + key);
            return 0;
        }
        return controller.getLong(key);
    }

    public String[] getStringArray(String key) {
        if (!isReady()) {
            logger.error("getStringArray. Not ready, return null. Key: " + key);
            return null;
        }
        return parser.parseStringArray(controller.getString(key));
    }
}
