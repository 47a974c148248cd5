package com.alsato.boost.notificationclean.service;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class SyncNCConfigJobIntentService {
}
