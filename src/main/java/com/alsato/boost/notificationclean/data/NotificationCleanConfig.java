package com.alsato.boost.notificationclean.data;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class NotificationCleanConfig {
}
