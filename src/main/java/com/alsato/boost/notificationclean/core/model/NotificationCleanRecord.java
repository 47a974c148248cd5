package com.alsato.boost.notificationclean.core.model;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class NotificationCleanRecord {
}
