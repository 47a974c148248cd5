package com.alsato.boost.applock.business.event;

/**
 * Posted when app lock is turned on or off.
 */
public class LockEnabledChangedEvent {
}
