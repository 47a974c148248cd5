/*
 * Declares the presenter and view pair for picking contacts to add: the presenter loads candidates
 * and saves a chosen set, and the view shows loading, the candidates and save completion.
 */
package com.alsato.boost.callassistant.ui.contract;

import android.content.Context;

import com.alsato.boost.callassistant.model.ContactInfo;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;
import java.util.Set;

public interface AddContactNumberContract {

    interface Presenter extends MvpPresenter {
        void loadContacts();

        /**
         * listType is an int list selector; the presenter matches it against its known list types.
         */
        void saveContacts(Set<ContactInfo> contactInfos, int listType);
    }

    interface View2 extends MvpView {
        Context getContext();

        void showLoading();

        void showContacts(List<ContactInfo> contactInfos);

        void onSaveCompleted();
    }
}
