package com.alsato.boost.networkanalysis.model;

import com.alsato.boost.common.glide.AppItem;
import com.alsato.boost.networkanalysis.core.NetworkTrafficRecord;

/**
 * An app on the network screen with its traffic. Kept in sets, so two infos of the same package
 * are equal.
 */
public class NetworkAppInfo implements AppItem {
    public final String packageName;
    public String appName;
    public NetworkTrafficRecord traffic;

    public NetworkAppInfo(String packageName) {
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
        if (!(o instanceof NetworkAppInfo)) {
            return false;
        }
        return packageName.equals(((NetworkAppInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
