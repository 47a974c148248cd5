package com.alsato.boost.callassistant.ui.activity;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class CallIdleAlertActivity {
}
