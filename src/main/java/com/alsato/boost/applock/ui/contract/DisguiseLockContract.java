/*
 * Pairs the disguise-lock screen with its presenter, which switches the disguise for one app or
 * for all of them.
 */
package com.alsato.boost.applock.ui.contract;

import com.alsato.boost.applock.model.LockableApp;

import java.util.List;

public interface DisguiseLockContract {
    /**
     * This nested interface is named MvpView like the one it extends, so the parent has to be
     * written with its full name.
     */
    interface MvpView extends com.welvelix.common.ui.mvp.view.MvpView {
        void showLockedApps(List<LockableApp> apps);

        void onAppLocked(LockableApp app);

        void onAppUnlocked(LockableApp app);

        void refreshLockedApps(List<LockableApp> apps);
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.MvpPresenter {
        void lockAllApps();

        void unlockAllApps();

        void lockApp(LockableApp app);

        void unlockApp(LockableApp app);
    }
}
