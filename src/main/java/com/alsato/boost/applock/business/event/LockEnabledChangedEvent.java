package com.alsato.boost.applock.business.event;

/**
 * Posted when app lock is turned on or off.
 */
public class LockEnabledChangedEvent {
    public final boolean enabled;

    public LockEnabledChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
