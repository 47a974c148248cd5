/*
 * Serves GtmHelper's Tag Manager values through the ConfigSource interface and forwards each call
 * unchanged, except hasValue.
 */
package com.welvelix.common;

import android.text.TextUtils;

public final class GtmConfigSource implements ConfigSource {
    @Override // com.welvelix.common.ConfigSource
    public long getLong(String key) {
        return GtmHelper.getLong2(key);
    }

    @Override // com.welvelix.common.ConfigSource
    public String getString(String key) {
        return GtmHelper.getString2(key);
    }

    @Override // com.welvelix.common.ConfigSource
    public boolean hasValue(String key) {
        // Only an exactly empty value counts as absent. The null that getString2 returns before
        // the container is ready is not equal to "", so it counts as present.
        return !TextUtils.equals(GtmHelper.getString2(key), "");
    }

    @Override // com.welvelix.common.ConfigSource
    public boolean isReady() {
        return GtmHelper.isReady();
    }

    @Override // com.welvelix.common.ConfigSource
    public void reset() {
        GtmHelper.refresh();
    }

    @Override // com.welvelix.common.ConfigSource
    public String getSourceName() {
        return "";
    }
}
