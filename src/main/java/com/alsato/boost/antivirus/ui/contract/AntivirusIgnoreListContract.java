package com.alsato.boost.antivirus.ui.contract;

import com.alsato.boost.antivirus.model.ThreatItem;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

public interface AntivirusIgnoreListContract {
    interface View extends MvpView {
        void showIgnoredItems(List<ThreatItem> items);
    }

    interface Presenter extends MvpPresenter {
        void loadIgnoredItems();

        /**
         * Takes the item off the ignore list, so the next scan reports it again.
         */
        void removeIgnoredItem(ThreatItem item);
    }
}
