package com.alsato.boost.notificationclean.ui.activity;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class NotificationCleanGuideActivity {
}
