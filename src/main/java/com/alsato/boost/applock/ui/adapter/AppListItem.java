package com.alsato.boost.applock.ui.adapter;

import com.alsato.boost.applock.model.AppInfo;

/**
 * A row of AppLockAdapter: the header of the suggested or the other apps, or one app.
 */
public final class AppListItem {
    public final AppInfo appInfo;
    public final boolean suggested;

    private AppListItem(AppInfo appInfo, boolean suggested) {
        this.appInfo = appInfo;
        this.suggested = suggested;
    }

    public static AppListItem header(boolean suggested) {
        return new AppListItem(null, suggested);
    }

    public static AppListItem app(AppInfo appInfo, boolean suggested) {
        return new AppListItem(appInfo, suggested);
    }

    public boolean isHeader() {
        return appInfo == null;
    }
}
