package com.alsato.boost.common.ui.fragment;

import android.content.Context;

import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.PresentableFragment;

/**
 * A page of the home screen's tabs. The pager marks the page its user sees; each time that becomes
 * this page once its view exists, onTabSelected runs.
 */
public abstract class BaseTabFragment<P extends Presenter> extends PresentableFragment<P> {

    public void onTabSelected() {
    }

    /**
     * Whether the tab of this page carries a badge; none by default.
     */
    public boolean shouldShowBadge(Context context) {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            onTabSelected();
        }
    }
}
