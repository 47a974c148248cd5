/*
 * Defines the result screen's MVP pair. The view takes a color scheme and exposes its context,
 * while the presenter adds no methods beyond the base interface.
 */
package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.alsato.boost.common.MemoryColorManager;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface ResultContract {

    interface ResultViewContract extends MvpView {

        void setResultListener(MemoryColorManager.ColorScheme colorScheme);

        Context getContext();
    }

    interface ResultPresenterContract extends MvpPresenter {
    }
}
