package com.alsato.boost.phoneboost.ui.contract;

import android.content.Context;

import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface CleanMemoryContract {
    interface View extends MvpView {
        void showBoostStart();

        void showBoostResult(long freedMemory, int count);

        Context getContext();
    }

    interface Presenter extends MvpPresenter {
        /**
         * Scans the running apps first when apps is null.
         */
        void boostApps(List<RunningApp> apps);
    }
}
