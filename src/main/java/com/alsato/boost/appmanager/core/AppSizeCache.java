package com.alsato.boost.appmanager.core;

import android.content.pm.ApplicationInfo;

import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.appmanager.model.AppSizeInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of the app sizes the app manager shows. Posts an event when an app is installed or
 * uninstalled, so the app lists follow.
 */
public class AppSizeCache {
    private static volatile AppSizeCache sInstance;

    public enum LoadState {
        Idle, Loading, Updated
    }

    public volatile LoadState state = LoadState.Idle;
    private final Map<String, AppSizeInfo> sizeInfos = new ConcurrentHashMap<>();

    public static AppSizeCache getInstance() {
        if (sInstance == null) {
            synchronized (AppSizeCache.class) {
                if (sInstance == null) {
                    sInstance = new AppSizeCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null while the size of the package is not known.
     */
    public AppSizeInfo getSizeInfo(String packageName) {
        return sizeInfos.get(packageName);
    }

    /**
     * Measures an app by its APK files: the base APK and its splits.
     */
    public AppSizeInfo updateSize(ApplicationInfo applicationInfo) {
        long size = new File(applicationInfo.sourceDir == null ? "" : applicationInfo.sourceDir).length();
        if (applicationInfo.splitSourceDirs != null) {
            for (String splitDir : applicationInfo.splitSourceDirs) {
                size += new File(splitDir).length();
            }
        }
        AppSizeInfo sizeInfo = new AppSizeInfo(applicationInfo.packageName, size);
        sizeInfos.put(applicationInfo.packageName, sizeInfo);
        return sizeInfo;
    }

    public void onAppInstalled(AppInfo appInfo) {
        EventBus.getDefault().post(new AppManagerInstallEvent(appInfo));
    }

    public void onAppUninstalled(String packageName) {
        sizeInfos.remove(packageName);
        EventBus.getDefault().post(new AppUninstallEvent(packageName));
    }

    /**
     * Posted when an app was uninstalled.
     */
    public static class AppUninstallEvent {
        public final String packageName;

        public AppUninstallEvent(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * Posted when an app was installed.
     */
    public static class AppManagerInstallEvent {
        public final AppInfo appInfo;

        public AppManagerInstallEvent(AppInfo appInfo) {
            this.appInfo = appInfo;
        }
    }
}
