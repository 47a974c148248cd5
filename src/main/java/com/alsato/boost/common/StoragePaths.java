/*
 * Builds app-private file locations: a hidden log file and a photo recycle bin under the external
 * files directory, and cache entries under the internal files directory.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.welvelix.common.Logger2;

import java.io.File;

public class StoragePaths {

    private static final Logger2 log = Logger2.createLogger(StoragePaths.class);

    public static File getLogFile(Context context) {
        return new File(context.getExternalFilesDir(null), ".log");
    }

    private static final String photoRecycleBinPath = ".recycle_bin" + File.separator + "similar_photo";

    /**
     * 获取照片回收站的目录
     */
    public static File getPhotoRecycleBinDir(Context context) {
        // Creates .recycle_bin/similar_photo with its parents when missing. A failed mkdirs is
        // only logged, so the returned directory may not exist.
        File picRecycleBinDir = new File(context.getExternalFilesDir(null), photoRecycleBinPath);
        if (!picRecycleBinDir.exists()) {
            if (!picRecycleBinDir.mkdirs()) {
                log.warn("Create photo recycle bin dir failed, path: " + picRecycleBinDir.getAbsolutePath());
            }
        }

        return picRecycleBinDir;
    }

    /**
     * 获取照片回收站里面指定某个文件
     *
     * @return 回收站里的文件
     */
    public static File getPhotoRecycleBinFile(Context context, String fileName) {
        // Goes through getPhotoRecycleBinDir, so the bin directory gets created as a side effect,
        // but the file itself does not.
        File dir = getPhotoRecycleBinDir(context);
        return new File(dir, fileName);
    }

    /**
     * Returns the given entry under the "jp" folder of the internal files directory.
     */
    public static File getPhotoCacheDir(Context context, String methodName) {
        // Creates nothing; for example, methodName x yields <filesDir>/jp/x.
        return new File(context.getFilesDir(), "jp/" + methodName);
    }
}
