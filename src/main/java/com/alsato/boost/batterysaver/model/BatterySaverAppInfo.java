package com.alsato.boost.batterysaver.model;

import com.alsato.boost.common.glide.AppItem;

/**
 * An app the battery saver can hibernate. Kept in sets, so two infos of the same package are
 * equal.
 */
public class BatterySaverAppInfo implements AppItem {
    public String packageName;
    public String appName;
    /**
     * When the app was last used, 0 when unknown.
     */
    public long lastUsedTime;

    public BatterySaverAppInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BatterySaverAppInfo)) {
            return false;
        }
        return packageName.equals(((BatterySaverAppInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
