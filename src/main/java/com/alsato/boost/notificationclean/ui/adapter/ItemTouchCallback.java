package com.alsato.boost.notificationclean.ui.adapter;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class ItemTouchCallback {
}
