/*
 * Links the cooler screen and its presenter: the view calls startCooling, and the presenter
 * answers through the view methods, which carry temperatures as floats.
 */
package com.alsato.boost.cpucooler.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface CpuCoolerContract {
    interface CpuCoolerViewContract extends MvpView {
        void showTemperature(float celsiusValue);

        void showScanning();

        void animateCoolDown(float cooledTemperature);

        void showNoTemperature();

        Context getContext();
    }

    interface CpuCoolerPresenterContract extends MvpPresenter {
        void startCooling();
    }
}
