package com.alsato.boost.applock.model;

/**
 * A locked app and whether the disguise lock covers it.
 */
public class LockableApp extends AppInfo {
    public boolean locked;

    public LockableApp(String packageName, boolean locked) {
        super(packageName);
        this.locked = locked;
    }
}
