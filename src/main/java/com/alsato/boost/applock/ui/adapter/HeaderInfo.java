package com.alsato.boost.applock.ui.adapter;

/**
 * The card above the locked apps.
 */
public class HeaderInfo {
    public final String packageName;

    public HeaderInfo(String packageName) {
        this.packageName = packageName;
    }
}
