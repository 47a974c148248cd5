package com.alsato.boost.appmanager.core;

import android.os.Environment;

import java.io.File;

/**
 * App manager helpers.
 */
public class AppManagerUtils {

    /**
     * The folder on external storage that APK backups go to.
     */
    public static String getBackupDirPath() {
        return new File(Environment.getExternalStorageDirectory(), "AlsatoBoost" + File.separator + "AppBackup").getAbsolutePath();
    }
}
