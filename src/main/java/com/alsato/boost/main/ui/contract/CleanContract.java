/*
 * Defines the clean screen's MVP pair. The view takes a color scheme and an enabled state for
 * cleaning, and exposes its context. The presenter adds no methods of its own.
 */
package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.alsato.boost.common.MemoryColorManager;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface CleanContract {

    interface CleanViewContract extends MvpView {

        void setCleanListener(MemoryColorManager.ColorScheme colorScheme);

        void setCleanEnabled(boolean enable);

        Context getContext();
    }

    interface CleanPresenterContract extends MvpPresenter {
    }
}
