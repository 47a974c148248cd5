package com.alsato.boost.notificationclean.core;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class NotificationCleanSettings {
}
