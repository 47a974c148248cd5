package com.alsato.boost.notificationclean.business.event;

/**
 * Posted when a notification clean has finished.
 */
public class NotificationCleanFinishedEvent {
}
