package com.alsato.boost.antivirus.model;

/**
 * An installed app that is on the threat list.
 */
public class AppThreatItem extends ThreatItem {
    public AppThreatItem(String packageName, String appName, String threatName, int level) {
        super(0, packageName, packageName, appName, threatName, level);
    }
}
