package com.alsato.boost.junkclean.model;

/**
 * A file found by a junk scan, with its size in bytes.
 */
public class JunkFile {
    public final String path;
    public final long size;

    public JunkFile(String path, long size) {
        this.path = path;
        this.size = size;
    }
}
