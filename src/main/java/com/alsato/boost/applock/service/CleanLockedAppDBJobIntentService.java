package com.alsato.boost.applock.service;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class CleanLockedAppDBJobIntentService {
}
