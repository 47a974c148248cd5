/*
 * Reports the free fraction of internal and external storage as a Float rounded to two decimals,
 * or null when it cannot be measured. StatFs block counts are read with the long getters on API 18
 * and later and with the int getters before that.
 */
package com.garleno.sdk.commons.device;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

public class StorageInfo {

    public enum StorageType {
        Internal,
        External
    }

    static class StorageStats {
        long availableBlocks;
        long totalBlocks;

        StorageStats(long totalBlocks, long availableBlocks) {
            this.totalBlocks = totalBlocks;
            this.availableBlocks = availableBlocks;
        }
    }

    private static float roundTwoDecimals(float ratio) {
        double d = (double) ratio;
        // Example: 0.4567 becomes 45.67, rounds to 46, and 0.46 is returned.
        d = Math.round(d * 100.0d);
        return (float) (d / 100.0d);
    }

    private static boolean supportsLongStats() {
        return Build.VERSION.SDK_INT >= 18;
    }

    private static StorageStats getStats(StatFs statFs) {
        if (supportsLongStats()) {
            return new StorageStats(statFs.getBlockCountLong(), statFs.getAvailableBlocksLong());
        }
        return new StorageStats((long) statFs.getBlockCount(), (long) statFs.getAvailableBlocks());
    }

    public static Float getExternalAvailableRatio() {
        // External storage that is not mounted gives null rather than a ratio.
        if (isExternalMounted()) {
            return availableRatio(StorageType.External);
        }
        return null;
    }

    public static Float getInternalAvailableRatio() {
        return availableRatio(StorageType.Internal);
    }

    private static Float availableRatio(StorageType storageType) {
        try {
            StatFs statFs = statFs(storageType);
            StorageStats stats = getStats(statFs);
            // Any exception from StatFs or its getters yields null. If both counts are 0, 0/0 is
            // NaN, which Math.round turns into 0, so 0.0 is returned.
            return roundTwoDecimals(((float) stats.availableBlocks) / ((float) stats.totalBlocks));
        } catch (Exception exception) {
            return null;
        }
    }

    private static StatFs statFs(StorageType storageSource) throws IOException {
        File directory;
        switch (storageSource) {
            case External:
                directory = Environment.getExternalStorageDirectory();
                break;
            default:
                // Internal storage is measured on the data partition.
                directory = Environment.getDataDirectory();
                break;
        }
        try {
            return new StatFs(directory.getPath());
        } catch (Exception exception) {
            // Only the message survives the rewrap, and availableRatio turns the IOException into
            // null in any case.
            throw new IOException(exception.getMessage());
        }
    }

    private static boolean isExternalMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }
}
