/*
 * Answers whether an ad for the named placement is already cached.
 */
package com.welvelix.common.ad.config;

public interface AdCacheListener {
    boolean isCacheReady(String placement);
}
