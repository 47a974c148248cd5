package com.alsato.boost.phoneboost.ui.presenter;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class PhoneBoostAddWhiteListPresenter {
}
