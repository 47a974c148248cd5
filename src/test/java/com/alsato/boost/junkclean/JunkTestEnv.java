/*
 * Writes a fixed set of junk to Robolectric's external storage and installs com.example.installed.
 * Because com.example.gone is not installed, its folder counts as left over. The sizes are 1000
 * for the cache, 700 for the installed app's files, 3000 + 500 for the leftover, 2000 for the APK,
 * 400 for the temp file and 300 for the log. Only the last three are entered in the media store.
 * Field initializers run before the constructor body, so the media store exists before media is
 * called.
 */
package com.alsato.boost.junkclean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Junk that the test makes on the device's storage: the cache of an installed app, an APK, the
 * folder an uninstalled app left, a temp file and a log file.
 */
class JunkTestEnv {
    final TestMediaStore mediaStore = TestMediaStore.install();
    final File root = Environment.getExternalStorageDirectory();
    final File appCache = new File(root, "Android/data/com.example.installed/cache");
    final File appFiles = new File(root, "Android/data/com.example.installed/files/keep.dat");
    final File leftover = new File(root, "Android/data/com.example.gone");
    File apk;
    File temp;
    File log;

    JunkTestEnv() throws IOException {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        write(new File(appCache, "images/a.bin"), 1000);
        write(appFiles, 700);
        write(new File(leftover, "files/data.db"), 3000);
        write(new File(leftover, "cache/b.bin"), 500);
        apk = media(write(new File(root, "Download/old_game.apk"), 2000));
        temp = media(write(new File(root, "Download/upload.tmp"), 400));
        log = media(write(new File(root, "logs/app.log"), 300));
    }

    File media(File file) {
        // Records the file's length at this moment and a date taken of 0. It must therefore run
        // after the file is written, which is why write returns the file.
        mediaStore.addFile(file, 0);
        return file;
    }

    static File write(File file, int size) throws IOException {
        // Creates any missing folders first. The content is size zero bytes, so only the length
        // matters to the scan.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
