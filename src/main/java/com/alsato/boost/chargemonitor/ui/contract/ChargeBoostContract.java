package com.alsato.boost.chargemonitor.ui.contract;

import android.content.Context;

import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.Collection;

public interface ChargeBoostContract {
    interface View extends MvpView {
        void startScanAnimation();

        Context getContext();
    }

    interface Presenter extends MvpPresenter {
        void startBoost(Collection<RunningApp> apps);
    }
}
