package com.alsato.boost.notificationclean.business.event;

/**
 * Posted when one notification was cleaned.
 */
public class NotificationCleanCompleteEvent {
}
