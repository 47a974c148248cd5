/*
 * Defines the junk screen's MVP pair. The view shows plain progress, progress with a size, memory
 * usage state and messages, takes a color scheme and exposes its context. The presenter adds one
 * callback for when cleaning completes.
 */
package com.alsato.boost.main.ui.contract;

import android.content.Context;

import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.phoneboost.model.MemoryUsage;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface JunkContract {

    interface JunkViewContract extends MvpView {

        void showProgress(int progress);

        void showSizeProgress(int progress, long size);

        void setCleanListener(MemoryColorManager.ColorScheme scheme);

        void showItemState(MemoryUsage itemState);

        void showMessage(String message);

        Context getContext();
    }

    interface JunkPresenterContract extends MvpPresenter {
        void onCleanComplete();
    }
}
