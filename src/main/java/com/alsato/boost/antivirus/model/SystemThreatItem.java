package com.alsato.boost.antivirus.model;

/**
 * An unsafe system setting, such as USB debugging left on. It is listed with the files.
 */
public class SystemThreatItem extends FileThreatItem {
    public SystemThreatItem(String setting, String threatName, int level) {
        super(3, setting, threatName, threatName, level);
    }
}
