package com.alsato.boost.main.ui.presenter;

import com.alsato.boost.main.ui.contract.SettingsPresenterContract;
import com.alsato.boost.main.ui.contract.SettingsViewContract;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

/**
 * Presenter of the settings screen; the screen builds its lists itself.
 */
public class SettingsPresenter extends BasePresenter<SettingsViewContract> implements SettingsPresenterContract {
}
