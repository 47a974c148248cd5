/*
 * Resolves a named file inside the app's cache directory, preferring external cache storage when
 * it is mounted and available and otherwise falling back to the internal cache.
 */
package com.garleno.sdk.commons.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirs {
    public static File cacheFile(Context context, String fileName) {
        File cacheBaseDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can be null even while media is mounted, so that case also falls
            // back to internal storage.
            if (context.getExternalCacheDir() != null) {
                cacheBaseDir = context.getExternalCacheDir();
            } else {
                cacheBaseDir = context.getCacheDir();
            }
        } else {
            cacheBaseDir = context.getCacheDir();
        }
        // The name is appended as given, so "images" yields <cache dir>/images; the file itself is
        // not created here.
        return new File(cacheBaseDir.getPath() + File.separator + fileName);
    }
}
