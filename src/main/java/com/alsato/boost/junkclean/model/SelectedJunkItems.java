package com.alsato.boost.junkclean.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The junk chosen on the scan screen for cleaning, and its total size in bytes.
 */
public class SelectedJunkItems {
    public final List<JunkFile> junkFiles = new ArrayList<>();
    public long totalSize;

    public void add(JunkFile junkFile) {
        junkFiles.add(junkFile);
        totalSize += junkFile.size;
    }
}
