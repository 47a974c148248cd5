package com.alsato.boost.notificationclean.business.event;

/**
 * Posted when all notifications were cleaned.
 */
public class NotificationCleanAllCompleteEvent {
}
