/*
 * Pairs the network screen's presenter and view: the presenter needs only the base presenter
 * calls, and the view takes the loaded app list and supplies a Context for loading it.
 */
package com.alsato.boost.networkanalysis.ui.contract;

import android.content.Context;

import com.alsato.boost.networkanalysis.model.NetworkAppInfo;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface NetworkAnalysisMainContract {
    interface Presenter extends MvpPresenter {
    }

    interface View extends MvpView {
        void showApps(List<NetworkAppInfo> apps);

        Context getContext();
    }
}
