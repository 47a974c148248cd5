package com.alsato.boost.junkclean.ui.contract;

import android.content.Context;

import com.alsato.boost.junkclean.model.SelectedJunkItems;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * Junk cleaning screen: the presenter deletes the chosen junk while the view animates.
 */
public interface CleanJunkContract {

    interface Presenter extends MvpPresenter {
        void startCleaning(SelectedJunkItems selectedJunkItems);
    }

    interface CleanJunkView extends MvpView {
        void onJunkCleaned(long cleanedSize);

        void playCleaningAnimation();

        Context getContext();
    }
}
