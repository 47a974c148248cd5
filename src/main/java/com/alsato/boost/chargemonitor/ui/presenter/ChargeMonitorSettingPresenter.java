package com.alsato.boost.chargemonitor.ui.presenter;

import android.net.Uri;

import com.alsato.boost.chargemonitor.battery.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.ui.contract.ChargeMonitorSettingContract;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

public class ChargeMonitorSettingPresenter extends BasePresenter<ChargeMonitorSettingContract.ChargeMonitorSettingView>
        implements ChargeMonitorSettingContract.ChargeMonitorSettingPresenterContract {

    @Override
    public final void saveRingtoneUri(Uri uri) {
        ChargeMonitorSettingContract.ChargeMonitorSettingView view = attachedView;
        if (view == null) {
            return;
        }
        ChargeMonitorPrefs.setRingtoneUri(view.getContext(), uri);
        view.reload();
    }
}
