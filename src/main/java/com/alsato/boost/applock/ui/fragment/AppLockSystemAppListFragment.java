/*
 * Lists system lock items vertically and marks the ones that are locked through the adapter's
 * selectedItems collection. A row tap does not change the selection directly. It asks the
 * presenter to add or remove the item, and the presenter is expected to call back addItem or
 * removeItem, which update selectedItems and redraw. showAppList replaces both the item list and
 * the whole selection. The presenter can also ask for the security-question dialog or for the main
 * activity to refresh.
 */
package com.alsato.boost.applock.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.applock.ui.activity.AppLockMainActivity;
import com.alsato.boost.applock.ui.adapter.AppLockSystemListAdapter;
import com.alsato.boost.applock.ui.adapter.LockItem;
import com.alsato.boost.applock.ui.adapter.LockItemList;
import com.alsato.boost.applock.ui.contract.AppLockSystemListContract;
import com.alsato.boost.applock.ui.presenter.AppLockSystemListPresenter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.mvp.view.PresentableFragment;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.Set;

@PresenterBinding(AppLockSystemListPresenter.class)
public final class AppLockSystemAppListFragment extends PresentableFragment<AppLockSystemListContract.P> implements AppLockSystemListContract.V {
    private AppLockSystemListAdapter adapter;
    private final AppLockSystemListAdapter.Listener adapterListener = new AppLockSystemListAdapter.Listener() {
        @Override
        public final void onItemClicked(LockItem lockItem, boolean selected) {
            // Here selected means the item is currently locked, so tapping it unlocks it and
            // tapping an unselected item locks it.
            if (selected) {
                AppLockSystemAppListFragment.this.presenterDelegate.getPresenter().removeItem(lockItem);
            } else {
                AppLockSystemAppListFragment.this.presenterDelegate.getPresenter().addItem(lockItem);
            }
        }
    };
    private ProgressBar progressBar;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.e_, viewGroup, false);
        ThinkRecyclerView thinkRecyclerView = rootView.findViewById(R.id.ol);
        thinkRecyclerView.setHasFixedSize(true);
        thinkRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The listener is wired in before the adapter is set, so the first bound rows already
        // report taps.
        this.adapter = new AppLockSystemListAdapter(getActivity());
        this.adapter.listener = this.adapterListener;
        thinkRecyclerView.setAdapter(this.adapter);
        this.progressBar = rootView.findViewById(R.id.dd);
        this.progressBar.setIndeterminate(true);
        return rootView;
    }

    @Override
    public final void showAppList(LockItemList itemList, Set<LockItem> lockedItems) {
        this.progressBar.setVisibility(View.GONE);
        AppLockSystemListAdapter systemListAdapter = this.adapter;
        systemListAdapter.itemList = itemList;
        // The selection is cleared first so that items locked in an earlier load do not stay
        // marked. A null lockedItems leaves every row unselected.
        systemListAdapter.selectedItems.clear();
        if (lockedItems != null) {
            systemListAdapter.selectedItems.addAll(lockedItems);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void addItem(LockItem lockItem) {
        AppLockSystemListAdapter systemListAdapter = this.adapter;
        systemListAdapter.selectedItems.add(lockItem);
        // A full refresh is used because no row position for the item is known here.
        systemListAdapter.notifyDataSetChanged();
    }

    @Override
    public final void removeItem(LockItem lockItem) {
        AppLockSystemListAdapter systemListAdapter = this.adapter;
        systemListAdapter.selectedItems.remove(lockItem);
        systemListAdapter.notifyDataSetChanged();
    }

    @Override
    public final void showSetSecurityQuestionDialog() {
        // The dialog is shown against the host activity under a fixed tag.
        AppLockAppListFragment.SetSecurityQuestionDialogFragment.newInstance().showSafely(getActivity(), "SetSecurityQuestionOrEmailDialogFragment");
    }

    @Override
    public final void notifyMainActivity() {
        // The cast requires the host to be an AppLockMainActivity. A null activity means the
        // fragment is detached, and then nothing is refreshed.
        AppLockMainActivity appLockMainActivity = (AppLockMainActivity) getActivity();
        if (appLockMainActivity != null) {
            appLockMainActivity.refreshView();
        }
    }
}
