/*
 * Pairs the address-editing presenter, which takes the typed text, with a view that either shows a
 * fresh suggestion result or narrows the one it already shows by a filter string.
 */
package com.alsato.boost.securebrowser.ui.contract;

import android.content.Context;

import com.alsato.boost.securebrowser.model.SuggestionItem;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public interface EditUrlContract {
    interface EditUrlPresenter extends MvpPresenter {
        void querySuggestions(String text);
    }

    interface EditUrlView extends MvpView {
        void showSuggestions(SuggestionItem suggestionItem);

        void filterSuggestions(String filter);

        Context getContext();
    }
}
