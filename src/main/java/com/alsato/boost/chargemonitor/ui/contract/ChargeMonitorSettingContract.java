package com.alsato.boost.chargemonitor.ui.contract;

import android.content.Context;
import android.net.Uri;

import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface ChargeMonitorSettingContract {
    interface ChargeMonitorSettingView extends MvpView {
        void reload();

        Context getContext();
    }

    interface ChargeMonitorSettingPresenterContract extends MvpPresenter {
        void saveRingtoneUri(Uri uri);
    }
}
