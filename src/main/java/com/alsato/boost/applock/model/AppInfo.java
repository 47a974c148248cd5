package com.alsato.boost.applock.model;

import com.alsato.boost.common.glide.AppItem;

/**
 * An installed app, known by its package name; Glide loads its icon.
 */
public class AppInfo implements AppItem {
    public String packageName;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }
}
