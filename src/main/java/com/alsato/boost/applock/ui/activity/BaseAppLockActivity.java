package com.alsato.boost.applock.ui.activity;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class BaseAppLockActivity {
}
