/*
 * Pairs the system-items screen with its presenter. The view's addItem and removeItem mirror the
 * presenter's: the presenter stores the change, then calls the view method of the same name, then
 * notifyMainActivity.
 */
package com.alsato.boost.applock.ui.contract;

import com.alsato.boost.applock.ui.adapter.LockItem;
import com.alsato.boost.applock.ui.adapter.LockItemList;
import com.welvelix.common.ui.mvp.presenter.MvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.Set;

public interface AppLockSystemListContract {
    interface V extends MvpView {
        void showAppList(LockItemList itemList, Set<LockItem> lockedItems);

        void addItem(LockItem item);

        void removeItem(LockItem item);

        void showSetSecurityQuestionDialog();

        void notifyMainActivity();
    }

    interface P extends MvpPresenter {
        void addItem(LockItem item);

        void removeItem(LockItem item);
    }
}
