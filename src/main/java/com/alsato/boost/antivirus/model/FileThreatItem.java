package com.alsato.boost.antivirus.model;

import java.io.File;

/**
 * An APK file on storage that is on the threat list.
 */
public class FileThreatItem extends ThreatItem {
    public FileThreatItem(String path, String packageName, String threatName, int level) {
        super(1, path, packageName, new File(path).getName(), threatName, level);
    }

    protected FileThreatItem(int type, String target, String title, String threatName, int level) {
        super(type, target, null, title, threatName, level);
    }
}
