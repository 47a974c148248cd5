/*
 * Shares one lazily built bitmap cache across all preloads. The cache is created on first use in
 * the native cache directory, and each batch of URLs is then passed to it.
 */
package com.garleno.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;

import com.garleno.sdk.commons.cache.BitmapCodec;
import com.garleno.sdk.commons.cache.ResourceCache;
import com.garleno.sdk.commons.cache.UrlBitmapLoader;

import java.io.File;

class NativeAdPreloader {
  private static NativeAdPreloader instance = new NativeAdPreloader();
  private static final Bitmap.CompressFormat FORMAT = Bitmap.CompressFormat.JPEG;

  private ResourceCache<Bitmap> cache = null;
  private CacheDirectoryProvider cacheDirectoryProvider = new CacheDirectoryProvider();

  private NativeAdPreloader() {
  }

  static NativeAdPreloader getInstance() {
    return instance;
  }

  void preload(Context context, String[] urls, ResourceCache.LoadCallback<Bitmap> loadCallback) {
    synchronized (NativeAdPreloader.class) {
      if (cache == null) {
        File baseDir = cacheDirectoryProvider.getCacheDirectory(context);
        // The cache is built once under the class lock and reused afterwards, so only the first
        // caller's context chooses the directory; 10 << 20 evaluates to 10485760.
        cache = new ResourceCache<>(new BitmapCodec(FORMAT, 80), new UrlBitmapLoader(), 10 << 20, baseDir, 15000);
      }
    }

    // This load runs outside the lock, and cache is never reset once set.
    cache.load(urls, loadCallback);
  }
}
