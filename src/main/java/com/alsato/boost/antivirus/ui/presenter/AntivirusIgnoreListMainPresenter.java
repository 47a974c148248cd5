/*
 * Connects the ignore-list screen to the stored ignore list. Loading reads the stored items and
 * hands them to the view. Removing deletes one stored item and then reloads, so the list shown
 * matches what is stored. Both do nothing while no view is attached.
 */
package com.alsato.boost.antivirus.ui.presenter;

import com.alsato.boost.antivirus.core.AntivirusDataHelper;
import com.alsato.boost.antivirus.model.ThreatItem;
import com.alsato.boost.antivirus.ui.contract.AntivirusIgnoreListContract;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

/**
 * Lists the ignored and whitelisted threats and takes them off the list.
 */
public class AntivirusIgnoreListMainPresenter extends BasePresenter<AntivirusIgnoreListContract.View> implements AntivirusIgnoreListContract.Presenter {

    @Override
    public void loadIgnoredItems() {
        AntivirusIgnoreListContract.View view = attachedView;
        if (view != null) {
            view.showIgnoredItems(AntivirusDataHelper.getInstance(view.getContext()).getIgnoredItems());
        }
    }

    @Override
    public void removeIgnoredItem(ThreatItem item) {
        AntivirusIgnoreListContract.View view = attachedView;
        if (view != null) {
            AntivirusDataHelper.getInstance(view.getContext()).removeItem(item);
            loadIgnoredItems();
        }
    }
}
