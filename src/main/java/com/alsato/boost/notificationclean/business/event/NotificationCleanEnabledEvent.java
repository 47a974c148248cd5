package com.alsato.boost.notificationclean.business.event;

/**
 * Posted when the notification cleaner is turned on.
 */
public class NotificationCleanEnabledEvent {
}
