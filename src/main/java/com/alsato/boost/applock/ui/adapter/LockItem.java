/*
 * Wraps a package name as a lockable item. Its equality and hash come only from that name, so it
 * works as a HashSet key. toAppInfo makes a fresh AppInfo for binding.
 */
package com.alsato.boost.applock.ui.adapter;

import com.alsato.boost.applock.model.AppInfo;

/**
 * A system app that can be locked.
 */
public class LockItem {
    public final String packageName;

    public LockItem(String packageName) {
        this.packageName = packageName;
    }

    public AppInfo toAppInfo() {
        return new AppInfo(packageName);
    }

    @Override
    public boolean equals(Object o) {
        // packageName must be non-null, or equals and hashCode throw.
        return o instanceof LockItem && packageName.equals(((LockItem) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
