/*
 * Implements AbstractConfig's typed getters on top of a ConfigSource, a ConfigValueParser and a
 * ConfigCache, all installed together by setSource. Each getter resolves the ConfigKey to a key
 * name through the cache, reads the raw string from the source and hands it to the parser. It
 * returns its default, null or 0 when the wrapper is not ready or when the cache yields an empty
 * name.
 */
package com.welvelix.common;

import android.text.TextUtils;
import android.util.Pair;

/**
 * ● 继承 {@link AbstractConfig} 的具体类，通过 RemoteConfigController 拿到远端数据并解析成相应类型
 * ● 包含了 parser 与 controller
 */
public class RemoteConfigWrapper extends AbstractConfig {
    public static final Logger2 logger = Logger2.createLogger(Logger2.decode("250E1C010D021B081B0A273009100E082C0B311304080303012D"));
    /**
     * These are volatile so that fields set by setSource on one thread are seen by getters on
     * another.
     */
    public volatile ConfigCache cache;
    public volatile ConfigSource controller;
    public volatile ConfigValueParser parser;
    /**
     * Reads controller when called, not when created, so it follows the controller set by the
     * latest setSource.
     */
    private final ConfigCache.ConfigCacheListener cacheListener = new ConfigCache.ConfigCacheListener() {
        @Override
        public boolean hasValue(String keyName) {
            return RemoteConfigWrapper.this.controller.hasValue(keyName);
        }
    };

    public final void setSource(final ConfigSource remoteConfigController, ConfigValueParser configValueParser) {
        this.controller = remoteConfigController;
        this.parser = configValueParser;

        // The cache is created last, so on the first setSource isReady stays false until all three
        // fields are set. Each later setSource starts with a new, empty cache.
        this.cache = new ConfigCache(cacheListener);
    }

    @Override
    public final boolean getBoolean(ConfigKey key, boolean defaultValue) {
        if (!isReady()) {
            logger.error("getBooleanWithYesOrNo. RemoteConfigController is not ready, return default." + " Key: " + key + ", defaultValue: " + defaultValue);
            return defaultValue;
        }

        // A null or empty name from the cache returns the default without asking the source.
        String keyStr = cache.get(key);
        if (TextUtils.isEmpty(keyStr)) {
            return defaultValue;
        }

        // Even typed values are read as strings, and the parser, given the default, turns them
        // into a boolean.
        String value = controller.getString(keyStr);
        return parser.parseBoolean(value, defaultValue);
    }


    public final long getLong(ConfigKey key, long defaultValue) {
        if (!isReady()) {
            logger.error("getTime. RemoteConfigController is not ready, return default." + " Key: " + key + ", defaultValue: " + defaultValue);
            return defaultValue;
        }

        String keyStr = cache.get(key);
        if (TextUtils.isEmpty(keyStr)) {
            return defaultValue;
        }

        String value = controller.getString(keyStr);
        return parser.parseLong(value, defaultValue);
    }

    /**
     * Returns null rather than a default when not ready or when the key has no name; otherwise
     * returns whatever parseRange gives for the raw string.
     */
    public final Pair<Integer, Integer> getIntRange(ConfigKey key) {
        if (!isReady()) {
            logger.error("getRange. RemoteConfigController is not ready, return default." + " Key: " + key + ", defaultValue: " + null);
            return null;
        }

        String keyName = cache.get(key);
        if (TextUtils.isEmpty(keyName)) {
            logger.info("KeyStr is empty");
            return null;
        }

        String stringValue = controller.getString(keyName);
        return parser.parseRange(stringValue);
    }

    @Override
    public final String getString(ConfigKey key, String defaultValue) {
        if (!isReady()) {
            // Ready之前不可使用key
            logger.error("getString. RemoteConfigController is not ready, return default." + " Key: " + key + ", defaultValue:" + defaultValue);
            return defaultValue;
        }

        String keyName = cache.get(key);
        if (TextUtils.isEmpty(keyName)) {
            return defaultValue;
        }

        String value = controller.getString(keyName);
        ConfigValueParser configValueParser = parser;
        // A value the parser calls blank falls back to the default; any other value is trimmed
        // before parseString.
        if (configValueParser.isBlank(value)) {
            return defaultValue;
        } else {
            String realValue = value.trim();
            return configValueParser.parseString(realValue);
        }
    }

    @Override
    public final long getLong(ConfigKey key) {
        if (!isReady()) {
            // Ready之后才可使用key
            logger.error("getLong. RemoteConfigController is not ready, return default." + " Key: " + key + ", defaultValue:" + 0);
            return 0;
        }

        // 获取在后台配置的key
        String keyName = cache.get(key);
        // With no mapped name, key.name is read as a long directly from the source, and a stored 0
        // cannot be told apart from a missing value. For example, a name "x" holding 30 returns
        // 30.
        if (TextUtils.isEmpty(keyName)) {
            logger.info("KeyStr is empty for get long. key: " + key.toString());

            // 使用各自配置的KeyName
            keyName = key.name;
            if (!TextUtils.isEmpty(keyName)) {
                long value = controller.getLong(keyName);
                if (value != 0L) {
                    return value;
                }
            }

            return 0L;
        }

        // 使用后台配置的key
        String value = controller.getString(keyName);
        // Unlike getLong(key, default), this uses the one-argument parseLong, so the parser alone
        // decides the result for an unparsable value.
        return parser.parseLong(value);
    }

    @Override
    public final String[] getStringArray(ConfigKey key) {
        if (!isReady()) {
            logger.error("getStringArray. RemoteConfigController is not ready, return default." + " Key: " + key);
            return null;
        }

        String keyName = cache.get(key);
        if (TextUtils.isEmpty(keyName)) {
            logger.info("KeyStr is empty");
            return null;
        }

        String stringValue = controller.getString(keyName);
        return parser.parseStringArray(stringValue);
    }

    /**
     * Every getter returns its default while this is false: setSource must have set all three
     * fields, and the controller must report ready.
     */
    public final boolean isReady() {
        return controller != null && controller.isReady() && parser != null && cache != null;
    }
}
