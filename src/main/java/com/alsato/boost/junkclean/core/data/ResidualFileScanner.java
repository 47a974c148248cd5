package com.alsato.boost.junkclean.core.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.alsato.boost.junkclean.core.JunkSizeCalculator;
import com.alsato.boost.junkclean.model.JunkFile;
import com.alsato.boost.junkclean.model.ResidualFilesInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the folders that apps keep on the shared storage under Android/data and Android/obb, named
 * by their package, and tells the leftovers of uninstalled apps from the folders of installed ones.
 */
public final class ResidualFileScanner {
    private static final String[] APP_FOLDERS = {"Android/data", "Android/obb"};

    private ResidualFileScanner() {
    }

    /**
     * The leftover folders of one uninstalled app; null when it left none, or is still installed.
     */
    public static ResidualFilesInfo findResidualFiles(Context context, String packageName) {
        if (isInstalled(context, packageName)) {
            return null;
        }
        ResidualFilesInfo info = new ResidualFilesInfo(packageName);
        for (String folder : APP_FOLDERS) {
            File dir = new File(Environment.getExternalStorageDirectory(), folder + "/" + packageName);
            if (dir.isDirectory()) {
                info.paths.add(dir.getAbsolutePath());
                info.size += JunkSizeCalculator.getSize(dir);
            }
        }
        return info.paths.isEmpty() ? null : info;
    }

    /**
     * The leftover folders of all uninstalled apps.
     */
    public static List<JunkFile> findAllResidualFiles(Context context) {
        List<JunkFile> junkFiles = new ArrayList<>();
        for (File dir : listAppFolders()) {
            if (!isInstalled(context, dir.getName())) {
                junkFiles.add(new JunkFile(dir.getAbsolutePath(), JunkSizeCalculator.getSize(dir)));
            }
        }
        return junkFiles;
    }

    /**
     * The cache folders that installed apps keep on the shared storage.
     */
    public static List<JunkFile> findAppCaches(Context context) {
        List<JunkFile> junkFiles = new ArrayList<>();
        for (File dir : listAppFolders()) {
            File cacheDir = new File(dir, "cache");
            long size = JunkSizeCalculator.getSize(cacheDir);
            if (size > 0 && isInstalled(context, dir.getName())) {
                junkFiles.add(new JunkFile(cacheDir.getAbsolutePath(), size));
            }
        }
        return junkFiles;
    }

    private static List<File> listAppFolders() {
        List<File> dirs = new ArrayList<>();
        for (String folder : APP_FOLDERS) {
            File[] children = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        dirs.add(child);
                    }
                }
            }
        }
        return dirs;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
