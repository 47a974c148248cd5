package com.alsato.boost.applock.ui.adapter;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AppLockSelectionPresenter {
}
