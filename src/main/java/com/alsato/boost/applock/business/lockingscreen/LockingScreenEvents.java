package com.alsato.boost.applock.business.lockingscreen;

/**
 * Events of the locking screen.
 */
public class LockingScreenEvents {

    /**
     * Posted to close the locking screen.
     */
    public static class DismissLockingScreenEvent {
    }

    /**
     * Posted to set up fingerprint unlocking again.
     */
    public static class ReInitFingerprintEvent {
    }
}
