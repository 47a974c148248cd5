/*
 * Pairs the first-run app grid with a presenter that declares no methods of its own.
 */
package com.alsato.boost.applock.ui.contract;

import com.alsato.boost.applock.model.AppInfo;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;

import java.util.List;
import java.util.Set;

public interface InitAppLockContract {
    /**
     * It has the same name as its parent, so the parent is written fully qualified.
     */
    interface MvpView extends com.welvelix.common.ui.mvp.view.MvpView {
        void disableConfirmButton();

        void showApps(List<AppInfo> apps, Set<AppInfo> preselectedApps);
    }

    interface Presenter extends MvpPresenter {
    }
}
