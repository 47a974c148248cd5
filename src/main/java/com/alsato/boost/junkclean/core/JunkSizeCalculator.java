package com.alsato.boost.junkclean.core;

import java.io.File;

/**
 * Sizes of files and folders on the storage.
 */
public final class JunkSizeCalculator {
    private JunkSizeCalculator() {
    }

    /**
     * The bytes of a file, or of all the files in a folder and its subfolders.
     */
    public static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
