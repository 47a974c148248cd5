package com.alsato.boost.batterysaver.ui.activity;

import com.alsato.boost.common.glide.AppItem;

import java.util.HashSet;

/**
 * Hands the apps to hibernate from HibernateAppActivity to its presenter.
 */
public final class HibernateAppsHolder {
    private static final HibernateAppsHolder instance = new HibernateAppsHolder();

    private HashSet<AppItem> apps;

    public static HibernateAppsHolder getInstance() {
        return instance;
    }

    public synchronized void setApps(HashSet<AppItem> apps) {
        this.apps = apps;
    }

    /**
     * Returns the apps once; the holder is empty afterwards.
     */
    public synchronized HashSet<AppItem> takeApps() {
        HashSet<AppItem> result = apps;
        apps = null;
        return result;
    }
}
