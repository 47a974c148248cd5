/*
 * Declares the presenter and view pair for blocked-call history: the presenter takes a set of
 * records to block, and the view shows loading and the history list.
 */
package com.alsato.boost.callassistant.ui.contract;

import android.content.Context;

import com.alsato.boost.callassistant.model.BlockedCallRecord;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;
import java.util.Set;

public interface CallBlockHistoryContract {

    interface Presenter extends MvpPresenter {

        void blockHistory(Set<BlockedCallRecord> records);
    }

    interface View2 extends MvpView {
        Context getContext();

        void showLoading();

        void showHistory(List<BlockedCallRecord> historyList);
    }
}
