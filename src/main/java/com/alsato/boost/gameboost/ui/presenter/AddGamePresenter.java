package com.alsato.boost.gameboost.ui.presenter;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AddGamePresenter {
}
