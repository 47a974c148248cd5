/*
 * Pairs the locked-apps grid with its presenter. The view receives the locked apps, the header
 * card's state and whether locking is on, and it reports header taps back through P.
 */
package com.alsato.boost.applock.ui.contract;

import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.ui.adapter.HeaderInfo;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface AppLockAppListContract {
    interface V extends MvpView {
        void showAppList(List<AppInfo> apps);

        /**
         * Null hides the header card.
         */
        void updateSelectedApp(HeaderInfo headerInfo);

        void showLockEnabled(boolean enabled);
    }

    interface P extends MvpPresenter {
        void onHeaderClicked(HeaderInfo headerInfo);
    }
}
