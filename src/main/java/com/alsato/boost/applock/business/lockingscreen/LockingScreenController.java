package com.alsato.boost.applock.business.lockingscreen;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class LockingScreenController {
}
