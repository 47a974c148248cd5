package com.alsato.boost.junkclean.ui.contract;

import android.content.Context;

import com.alsato.boost.junkclean.model.JunkFile;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

/**
 * Junk scan screen: the presenter scans each junk category in turn and hands the view what it
 * found.
 */
public interface ScanJunkContract {

    interface Presenter extends MvpPresenter {
        void startScan();
    }

    interface ScanJunkView extends MvpView {
        void showScanProgress(int category, long foundSize);

        /**
         * junkFiles holds the files of each category, by category.
         */
        void showScanResult(List<List<JunkFile>> junkFiles);

        Context getContext();
    }
}
