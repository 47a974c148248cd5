package com.alsato.boost.appmanager.model;

/**
 * The space an installed app takes, in bytes.
 */
public class AppSizeInfo {
    public final String packageName;
    public long size;

    public AppSizeInfo(String packageName, long size) {
        this.packageName = packageName;
        this.size = size;
    }
}
