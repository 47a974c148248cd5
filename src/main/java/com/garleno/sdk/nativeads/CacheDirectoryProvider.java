/*
 * Resolves the native ad cache directory through CacheDirs, using the fixed name
 * garleno_native_cache.
 */
package com.garleno.sdk.nativeads;

import android.content.Context;

import com.garleno.sdk.commons.cache.CacheDirs;

import java.io.File;

class CacheDirectoryProvider {
  File getCacheDirectory(Context context) {
    return CacheDirs.cacheFile(context, "garleno_native_cache");
  }
}
