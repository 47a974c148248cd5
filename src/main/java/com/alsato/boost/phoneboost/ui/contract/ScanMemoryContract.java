package com.alsato.boost.phoneboost.ui.contract;

import android.content.Context;

import com.alsato.boost.phoneboost.model.MemoryUsage;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface ScanMemoryContract {
    interface View extends MvpView {
        void showScanning(MemoryUsage memoryUsage);

        void showRunningApps(List<RunningApp> apps);

        /**
         * Nothing to boost, or the last boost is recent enough.
         */
        void showHealthy();

        Context getContext();
    }

    interface Presenter extends MvpPresenter {
        void startScan();
    }
}
