package com.alsato.boost.securebrowser.ui.view;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class BrowserBottomBar {
}
