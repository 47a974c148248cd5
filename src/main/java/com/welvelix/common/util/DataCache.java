/*
 * Process-wide map shared through one lazily created instance. put replaces any value under the
 * same key, and get returns null for an unknown key.
 */
package com.welvelix.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory hand-over of objects between screens, keyed by a string.
 */
public final class DataCache {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DataCache instance;
    private final Map<String, Object> data = new HashMap<>();

    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    private DataCache() {
    }

    public synchronized void put(String key, Object value) {
        data.put(key, value);
    }

    public synchronized Object get(String key) {
        return data.get(key);
    }
}
