/*
 * Dispatches a scan by category number. App caches and leftovers come as ready lists from
 * ResidualFileScanner and are fed to the listener one by one. APK and temporary files are found by
 * MediaStoreHelper searching under the shared-storage root. Results flow only through the
 * listener; scan itself returns nothing.
 */
package com.alsato.boost.junkclean.core;

import android.content.Context;
import android.os.Environment;

import com.alsato.boost.common.MediaStoreHelper;
import com.alsato.boost.junkclean.core.data.ResidualFileScanner;
import com.alsato.boost.junkclean.model.JunkFile;
import com.alsato.boost.junkclean.scan.JunkScanListener;

/**
 * Finds the junk of one category on the shared storage: the caches of installed apps, APK files,
 * the folders uninstalled apps left behind, and temporary and log files.
 */
public class JunkScanner {
    public static final int CATEGORY_APP_CACHE = 0;
    public static final int CATEGORY_OBSOLETE_APK = 1;
    public static final int CATEGORY_RESIDUAL_FILES = 2;
    public static final int CATEGORY_TEMP_FILES = 3;
    /**
     * CATEGORY_COUNT is one past the last category, so the values 0 to 3 can index an array of
     * that length.
     */
    public static final int CATEGORY_COUNT = 4;

    private static final String[] TEMP_FILE_TYPES = {".tmp", ".temp", ".log"};

    private final Context context;

    public JunkScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void scan(int category, JunkScanListener listener) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A category outside 0 to 3, CATEGORY_COUNT included, matches no case and reports nothing.
        switch (category) {
            case CATEGORY_APP_CACHE:
                report(ResidualFileScanner.findAppCaches(context), listener);
                break;
            case CATEGORY_OBSOLETE_APK:
                MediaStoreHelper.scanFilesByPath(context, root, ".apk", listener);
                break;
            case CATEGORY_RESIDUAL_FILES:
                report(ResidualFileScanner.findAllResidualFiles(context), listener);
                break;
            case CATEGORY_TEMP_FILES:
                // Runs one search per suffix, so the listener sees .tmp files, then .temp, then
                // .log.
                for (String fileType : TEMP_FILE_TYPES) {
                    MediaStoreHelper.scanFilesByPath(context, root, fileType, listener);
                }
                break;
        }
    }

    private static void report(Iterable<JunkFile> junkFiles, JunkScanListener listener) {
        for (JunkFile junkFile : junkFiles) {
            if (listener.isCancelled()) {
                return;
            }
            listener.onJunkFound(junkFile);
        }
    }
}
