/*
 * Declares the presenter and view pair for a screen showing one contact list: the presenter loads,
 * saves and removes contacts, and the view shows loading, the list and each removal.
 */
package com.alsato.boost.callassistant.ui.contract;

import android.content.Context;

import com.alsato.boost.callassistant.model.ContactInfo;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;
import java.util.Set;

public interface CallAssistantBlackOrWhiteContract {

    interface Presenter extends MvpPresenter {
        void loadContacts();

        void saveContacts(Set<ContactInfo> contactInfos);

        void removeContact(ContactInfo contactInfo);
    }

    interface View2 extends MvpView {
        Context getContext();

        void showLoading();

        void showContacts(List<ContactInfo> blackList);

        /**
         * Reports which single contact went, so the view can update its list without a full
         * reload.
         */
        void onContactRemoved(ContactInfo contactInfo);
    }
}
