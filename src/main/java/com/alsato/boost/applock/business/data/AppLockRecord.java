/*
 * Built by AppLockRecordDao from a locked_app row; disguiseLock is true when disguise_lock is
 * non-zero.
 */
package com.alsato.boost.applock.business.data;

/**
 * One row of locked_app.
 */
public class AppLockRecord {
    public String packageName;
    public boolean disguiseLock;

    public AppLockRecord(String packageName, boolean disguiseLock) {
        this.packageName = packageName;
        this.disguiseLock = disguiseLock;
    }
}
