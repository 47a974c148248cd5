package com.alsato.boost.notificationclean.service;

/**
 * Named in AppEventBusIndex; its feature fills it in.
 */
public class NotificationCleanService {
}
