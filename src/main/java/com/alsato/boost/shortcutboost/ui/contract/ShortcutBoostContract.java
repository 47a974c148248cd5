/*
 * Declares the calls between the shortcut boost screen and its presenter: the presenter starts a
 * boost and reports back through onBoostStart, setBoostResult or showBoostSkipped.
 */
package com.alsato.boost.shortcutboost.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface ShortcutBoostContract {
    interface View2 extends MvpView {
        void onBoostStart();

        void setBoostResult(boolean hasCleaned, long cleanedSize, int cleanedCount);

        Context getContext();

        void showBoostSkipped();
    }

    interface Presenter extends MvpPresenter {
        void startBoost();
    }
}
