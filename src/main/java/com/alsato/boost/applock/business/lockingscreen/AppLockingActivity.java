package com.alsato.boost.applock.business.lockingscreen;

/**
 * Named in AppEventBusIndex; its feature fills it in.
 */
public class AppLockingActivity {
}
