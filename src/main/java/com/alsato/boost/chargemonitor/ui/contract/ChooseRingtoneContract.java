package com.alsato.boost.chargemonitor.ui.contract;

import android.content.Context;

import com.alsato.boost.chargemonitor.model.RingtoneItem;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface ChooseRingtoneContract {
    interface ChooseRingtoneView extends MvpView {
        void onRingtonesLoaded(List<RingtoneItem> ringtoneItems);

        void showLoading();

        Context getContext();
    }

    interface ChooseRingtonePresenterContract extends MvpPresenter {
        void loadRingtones();
    }
}
