package com.alsato.boost.antivirus.model;

/**
 * A running process of a package that is on the threat list.
 */
public class ProcessThreatItem extends ThreatItem {
    public ProcessThreatItem(String packageName, String appName, String threatName, int level) {
        super(2, packageName, packageName, appName, threatName, level);
    }
}
