/*
 * Answers every ConfigSource query from the public values map, which a test fills before
 * installing the source.
 */
package com.welvelix.common.ad;

import com.welvelix.common.ConfigSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: a ready config source answering from a map of key names to values.
 */
public final class MapConfigSource implements ConfigSource {
    public final Map<String, String> values = new HashMap<>();

    @Override
    public long getLong(String key) {
        String value = values.get(key);
        // An absent key reads as 0; a present value that isn't a number throws
        // NumberFormatException.
        return value == null ? 0 : Long.parseLong(value);
    }

    @Override
    public String getString(String key) {
        return values.get(key);
    }

    @Override
    public boolean hasValue(String key) {
        return values.containsKey(key);
    }

    @Override
    public boolean isReady() {
        // Reports ready at once, and reset leaves the map as it is.
        return true;
    }

    @Override
    public void reset() {
    }

    @Override
    public String getSourceName() {
        return "test";
    }
}
