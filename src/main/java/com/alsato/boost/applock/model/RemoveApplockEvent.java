package com.alsato.boost.applock.model;

/**
 * Posted when app lock was removed.
 */
public class RemoveApplockEvent {
}
