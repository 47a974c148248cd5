/*
 * The set of keys routed to Firebase is read from GTM once and cached. reset() clears that cache
 * and asks both sources to refetch, and the source is ready only when both helpers are.
 */
package com.welvelix.common;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * FrcEnabledKeys 中列出的 key 从 FRC 读取，其余的 key 从 GTM 读取
 */
public final class RemoteConfigSource implements ConfigSource {
    private Set<String> enabledKeys = null;

    /**
     * Built on first use from a '|'-separated list with each entry trimmed, so "a | b|c" gives {a,
     * b, c}. If GTM is not ready at that first call, getString2 returns null, and the empty set
     * stays cached until reset(), which sends every key to GTM.
     */
    private synchronized Set<String> getEnabledKeys() {
        if (this.enabledKeys == null) {
            this.enabledKeys = new HashSet<>();
            String enabledKeysStr = GtmHelper.getString2("FrcEnabledKeys");
            if (enabledKeysStr != null && !enabledKeysStr.isEmpty()) {
                String[] enabledKeyArray = enabledKeysStr.split("\\|");
                for (String enabledKeyStr : enabledKeyArray) {
                    this.enabledKeys.add(enabledKeyStr.trim());
                }
            }
        }
        return this.enabledKeys;
    }

    @Override // com.welvelix.common.ConfigSource
    public long getLong(String key) {
        if (getEnabledKeys().contains(key)) {
            return RemoteConfigHelper.getLong(key);
        }
        return GtmHelper.getLong2(key);
    }

    @Override // com.welvelix.common.ConfigSource
    public String getString(String key) {
        if (getEnabledKeys().contains(key)) {
            // RemoteConfigHelper may prefix the key with "test_", so the name it reads can differ
            // from the name matched here.
            return RemoteConfigHelper.getString(key);
        }
        return GtmHelper.getString2(key);
    }

    @Override // com.welvelix.common.ConfigSource
    public boolean hasValue(String key) {
        if (getEnabledKeys().contains(key)) {
            return !TextUtils.equals(RemoteConfigHelper.getString(key), "");
        }
        return !TextUtils.equals(GtmHelper.getString2(key), "");
    }

    @Override // com.welvelix.common.ConfigSource
    public boolean isReady() {
        return GtmHelper.isReady() && RemoteConfigHelper.isReady();
    }

    @Override // com.welvelix.common.ConfigSource
    public synchronized void reset() {
        // Cleared under the same lock as getEnabledKeys, so the next read rebuilds the set from
        // GTM's current value.
        this.enabledKeys = null;
        GtmHelper.refresh();
        RemoteConfigHelper.refresh();
    }

    @Override // com.welvelix.common.ConfigSource
    public String getSourceName() {
        return "";
    }
}
