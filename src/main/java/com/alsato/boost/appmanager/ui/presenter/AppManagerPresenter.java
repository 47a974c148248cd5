package com.alsato.boost.appmanager.ui.presenter;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AppManagerPresenter {
}
