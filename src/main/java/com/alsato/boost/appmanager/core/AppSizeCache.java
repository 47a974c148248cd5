package com.alsato.boost.appmanager.core;

/**
 * Cache of the app sizes the app manager shows.
 */
public class AppSizeCache {

    /**
     * Posted when an app was uninstalled.
     */
    public static class AppUninstallEvent {
    }

    /**
     * Posted when an app was installed.
     */
    public static class AppManagerInstallEvent {
    }
}
