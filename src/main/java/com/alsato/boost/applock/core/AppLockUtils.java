package com.alsato.boost.applock.core;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AppLockUtils {
}
