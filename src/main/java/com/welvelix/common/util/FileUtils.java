package com.welvelix.common.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Returns the file itself when free, else the first free "name(1).ext", "name(2).ext", ...
     */
    public static File resolveFile(File file) {
        if (!file.exists()) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            File candidate = new File(file.getParentFile(), base + "(" + i + ")" + ext);
            if (!candidate.exists()) {
                return candidate;
            }
        }
    }

    /**
     * The last path segment of a url, with characters a file name can't hold replaced.
     */
    public static String toFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(url.hashCode());
        }
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
