/*
 * Pairs the view and presenter roles for app usage screens: the view supplies a Context and
 * displays AppUsageData.
 */
package com.alsato.boost.appdiary.ui.contract;

import android.content.Context;

import com.alsato.boost.appdiary.model.AppUsageData;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface AppDiaryContract {
    interface AppDiaryView extends MvpView {
        Context getContext();

        void showUsageData(AppUsageData todayAppUsageData);
    }

    interface AppDiaryPresenter extends MvpPresenter {
    }
}
