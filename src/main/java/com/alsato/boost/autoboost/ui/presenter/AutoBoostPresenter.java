package com.alsato.boost.autoboost.ui.presenter;

/**
 * Registered with Logger2 at start-up; its feature fills it in.
 */
public class AutoBoostPresenter {
}
