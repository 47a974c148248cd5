package com.alsato.boost.applock.data.model;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AppLockPatternHelper {
}
