package com.alsato.boost.main.ui.contract;

import com.welvelix.common.ui.mvp.presenter.MvpPresenter;

/**
 * Presenter side of the settings screen.
 */
public interface SettingsPresenterContract extends MvpPresenter {
}
