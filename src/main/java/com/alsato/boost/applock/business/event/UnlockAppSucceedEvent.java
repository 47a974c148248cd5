package com.alsato.boost.applock.business.event;

/**
 * Posted when a locked app was unlocked.
 */
public class UnlockAppSucceedEvent {
    public final String packageName;

    public UnlockAppSucceedEvent(String packageName) {
        this.packageName = packageName;
    }
}
