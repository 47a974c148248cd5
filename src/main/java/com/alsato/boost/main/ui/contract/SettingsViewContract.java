package com.alsato.boost.main.ui.contract;

import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * View side of the settings screen.
 */
public interface SettingsViewContract extends MvpView {
}
