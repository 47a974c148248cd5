package com.welvelix.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a {@link ConfigKey} to the first of its key names that the source holds a value for, and
 * remembers the answer. Returns null when none has a value.
 */
public final class ConfigCache {
    private final ConfigCacheListener listener;
    private final Map<String, String> keyNames = new HashMap<>();

    public ConfigCache(ConfigCacheListener listener) {
        this.listener = listener;
    }

    public synchronized String get(ConfigKey key) {
        String cacheKey = key.toString();
        String keyName = keyNames.get(cacheKey);
        if (keyName != null) {
            return keyName;
        }
        for (String candidate : key.getCandidateNames()) {
            if (listener.hasValue(candidate)) {
                keyNames.put(cacheKey, candidate);
                return candidate;
            }
        }
        return null;
    }

    public interface ConfigCacheListener {
        boolean hasValue(String keyName);
    }
}
