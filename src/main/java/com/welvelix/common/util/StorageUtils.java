/*
 * Reads file-system sizes with StatFs for the data partition, and for a removable card found
 * through the app's external files folders. Every getter builds a fresh StatFs, so each value is
 * current but costs one system query.
 */
package com.welvelix.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Sizes of the internal storage and of a removable SD card.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    public static final class StorageInfo {
        public long totalSize;
        public long freeSize;
    }

    public static StorageInfo getStorageInfo(String path) {
        StorageInfo info = new StorageInfo();
        try {
            StatFs statFs = new StatFs(path);
            info.totalSize = statFs.getTotalBytes();
            // Available bytes are only what the app may use, so total minus free also counts
            // blocks reserved for the system as used.
            info.freeSize = statFs.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            // No such file system: both sizes stay 0.
        }
        return info;
    }

    public static long getInternalTotalSize() {
        return getStorageInfo(Environment.getDataDirectory().getPath()).totalSize;
    }

    public static long getInternalUsedSize() {
        StorageInfo info = getStorageInfo(Environment.getDataDirectory().getPath());
        return info.totalSize - info.freeSize;
    }

    public static int getInternalUsedPercentage() {
        long total = getInternalTotalSize();
        // Multiplies before dividing so integer maths keeps precision; for example, 64 GB total
        // with 16 GB free gives 75.
        return total <= 0 ? 0 : (int) (getInternalUsedSize() * 100 / total);
    }

    /**
     * The second external files folder, when the device has one, lies on a removable card.
     */
    private static File getSdCardDir(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        // An entry can be null when its volume is not mounted, and then the card is reported as
        // absent.
        return dirs != null && dirs.length > 1 ? dirs[1] : null;
    }

    public static boolean hasSdCard(Context context) {
        return getSdCardDir(context) != null;
    }

    public static long getSdCardTotalSize(Context context) {
        File dir = getSdCardDir(context);
        return dir == null ? 0 : getStorageInfo(dir.getPath()).totalSize;
    }

    public static long getSdCardUsedSize(Context context) {
        File dir = getSdCardDir(context);
        if (dir == null) {
            return 0;
        }
        StorageInfo info = getStorageInfo(dir.getPath());
        return info.totalSize - info.freeSize;
    }
}
