/*
 * Pairs the add-apps screen with its presenter. The presenter calls showLoading, then showAppList
 * with header and app rows, and calls closeView once saveSelectedApps has stored the choice.
 */
package com.alsato.boost.applock.ui.contract;

import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.ui.adapter.AppListItem;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;
import java.util.Set;

public interface AddAppLockContract {
    interface AddAppLockView extends MvpView {
        void showLoading();

        void showAppList(List<AppListItem> items);

        void closeView();
    }

    interface Presenter extends MvpPresenter {
        void loadAppList();

        void saveSelectedApps(Set<AppInfo> apps);
    }
}
