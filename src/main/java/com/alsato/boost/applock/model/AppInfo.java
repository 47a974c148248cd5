package com.alsato.boost.applock.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alsato.boost.common.glide.AppItem;

/**
 * An installed app, known by its package name; Glide loads its icon.
 */
public class AppInfo implements AppItem {
    public String packageName;
    public String appName;
    public String versionName;
    /**
     * Install or last update time.
     */
    public long date;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    /**
     * The label from the package manager, looked up once; the package name if it is not
     * installed.
     */
    public String getAppName(Context context) {
        if (appName == null) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                appName = pm.getApplicationLabel(info).toString();
            } catch (PackageManager.NameNotFoundException e) {
                return packageName;
            }
        }
        return appName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppInfo && packageName.equals(((AppInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
