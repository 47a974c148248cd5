package com.alsato.boost.applock.data;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AppLockDetector {
}
