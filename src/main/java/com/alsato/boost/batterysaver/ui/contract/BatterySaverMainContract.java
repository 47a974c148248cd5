/*
 * MVP contract for the battery saver list screen: the view shows a loading state, then all apps
 * together with the preselected subset, and supplies the Context for the load.
 */
package com.alsato.boost.batterysaver.ui.contract;

import android.content.Context;

import com.alsato.boost.batterysaver.model.BatterySaverAppInfo;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;
import java.util.Set;

public interface BatterySaverMainContract {
    interface Presenter extends MvpPresenter {
    }

    interface MainView extends MvpView {
        void showLoading();

        void showAppList(List<BatterySaverAppInfo> allApps, Set<BatterySaverAppInfo> autoAppsToHibernate);

        Context getContext2();
    }
}
