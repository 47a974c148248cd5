/*
 * The auto boost screen's view, which shows the boost starting and its result, and the presenter
 * that kills the chosen running apps.
 */
package com.alsato.boost.autoboost.ui.contract;

import android.content.Context;

import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.Collection;

public interface AutoBoostContract {
    interface View extends MvpView {
        void showStartBoosting();

        /**
         * freedBytes and count as reported by BoostAppsTask.
         */
        void showBoostResult(long freedBytes, int count);

        Context getContext();
    }

    interface Presenter extends MvpPresenter {
        /**
         * Scans the running apps first when apps is null.
         */
        void boostApps(Collection<RunningApp> apps);
    }
}
