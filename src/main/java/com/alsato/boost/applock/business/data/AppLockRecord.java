package com.alsato.boost.applock.business.data;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AppLockRecord {
}
