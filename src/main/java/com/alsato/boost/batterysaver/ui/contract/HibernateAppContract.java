/*
 * MVP contract for the hibernation screen: the view is told the total, each app that stopped and
 * the final count, and supplies a Context.
 */
package com.alsato.boost.batterysaver.ui.contract;

import android.content.Context;

import com.alsato.boost.common.glide.AppItem;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface HibernateAppContract {
    interface Presenter extends MvpPresenter {
    }

    interface View extends MvpView {
        void showHibernatingStart(int totalCount);

        void showHibernatingProgress(AppItem appItem);

        void showHibernateFinished(int hibernatedSize);

        Context getContext();
    }
}
