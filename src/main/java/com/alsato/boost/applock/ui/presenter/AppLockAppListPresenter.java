package com.alsato.boost.applock.ui.presenter;

/**
 * Named in AppEventBusIndex; its feature fills it in.
 */
public class AppLockAppListPresenter {
}
