package com.alsato.boost.securebrowser.ui.presenter;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class WebBrowserPresenter {
}
