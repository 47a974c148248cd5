/*
 * Shows the app-lock list in a four-column grid with an optional header row at position 0, a
 * loading spinner and an add button. The presenter pushes data in through showAppList and
 * updateSelectedApp, which write the adapter's public fields directly and then send the matching
 * RecyclerView notification. Taps flow back out: a header tap goes to the presenter, and an app
 * tap opens an options dialog on the hosting AppLockMainActivity. The add button starts
 * AddAppLockActivity, and it hides and shows as the list scrolls. The nested dialog fragment asks
 * the user to set a security question and opens SecurityQuestionActivity if they accept.
 */
package com.alsato.boost.applock.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.ui.activity.AddAppLockActivity;
import com.alsato.boost.applock.ui.activity.AppLockMainActivity;
import com.alsato.boost.applock.ui.activity.SecurityQuestionActivity;
import com.alsato.boost.applock.ui.adapter.AppLockAppListAdapter;
import com.alsato.boost.applock.ui.adapter.HeaderInfo;
import com.alsato.boost.applock.ui.contract.AppLockAppListContract;
import com.alsato.boost.applock.ui.presenter.AppLockAppListPresenter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.mvp.view.PresentableFragment;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.List;

@PresenterBinding(AppLockAppListPresenter.class)
public class AppLockAppListFragment extends PresentableFragment<AppLockAppListContract.P> implements AppLockAppListContract.V {
    private static final Logger2 LOG = Logger2.createLogger(AppLockAppListFragment.class);
    FloatingActionButton addButton;
    public AppLockAppListAdapter adapter;
    /**
     * Bridges adapter taps to the fragment. It is assigned to the adapter's listener field in
     * onCreateView, so no taps are routed before the view exists.
     */
    private final AppLockAppListAdapter.Listener adapterListener = new AppLockAppListAdapter.Listener() {
        @Override
        public final void onHeaderClicked(HeaderInfo headerInfo) {
            AppLockAppListFragment.this.presenterDelegate.getPresenter().onHeaderClicked(headerInfo);
        }

        @Override
        public final void onAppClicked(AppInfo appInfo) {
            FragmentActivity activity = AppLockAppListFragment.this.getActivity();
            if (activity != null) {
                // The cast requires the host to be an AppLockMainActivity, or a ClassCastException
                // is thrown. The null check only covers a fragment that is detached from any
                // activity.
                AppLockMainActivity.AppOptionsDialogFragment.newInstance(appInfo.packageName).showSafely((AppLockMainActivity) activity, "AppMenuDialogFragment");
            }
        }
    };
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = layoutInflater.inflate(R.layout.e9, viewGroup, false);
        ThinkRecyclerView thinkRecyclerView = rootView.findViewById(R.id.ol);
        thinkRecyclerView.setHasFixedSize(true);
        // With four spans, view-type-1 items fill one cell each, so a row holds four apps. The
        // header and any other type take all four cells, so each of them sits on a row of its own.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        // Items of view type 1 take a single cell, all others span the whole row
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                // This reads the adapter field at layout time. That works because the adapter is
                // assigned below, before the RecyclerView lays anything out.
                if (AppLockAppListFragment.this.adapter.getItemViewType(position) != 1) {
                    return manager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        thinkRecyclerView.setLayoutManager(manager);
        FragmentActivity activity = getActivity();
        this.adapter = new AppLockAppListAdapter(activity);
        // Stable ids must be enabled before setAdapter registers an observer, because RecyclerView
        // throws IllegalStateException if this changes once observers exist.
        this.adapter.setHasStableIds(true);
        this.adapter.listener = this.adapterListener;
        // The empty view is tied to this adapter, so ThinkRecyclerView can switch between it and
        // the list based on the adapter's contents.
        thinkRecyclerView.setEmptyView(rootView.findViewById(R.id.yy), this.adapter);
        thinkRecyclerView.setAdapter(this.adapter);
        this.progressBar = rootView.findViewById(R.id.dd);
        // The spinner runs indeterminately until showAppList hides it. If no list ever arrives, it
        // keeps spinning.
        this.progressBar.setIndeterminate(true);
        this.addButton = rootView.findViewById(R.id.ey);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppLockAppListFragment.this.startActivity(new Intent(AppLockAppListFragment.this.getContext(), AddAppLockActivity.class));
            }
        });
        // Hide the add button while scrolling down and show it again when scrolling up
        thinkRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The checks avoid calling hide or show again on every scroll frame. A zero delta
                // leaves the button as it is.
                if (dy > 0) {
                    if (AppLockAppListFragment.this.addButton.getVisibility() != View.GONE) {
                        AppLockAppListFragment.this.addButton.hide();
                    }
                } else if (dy < 0 && AppLockAppListFragment.this.addButton.getVisibility() != View.VISIBLE) {
                    AppLockAppListFragment.this.addButton.show();
                }
            }
        });
        return rootView;
    }

    @Override
    public final void showAppList(List<AppInfo> list) {
        // The spinner is hidden once data arrives.
        this.progressBar.setVisibility(View.GONE);
        AppLockAppListAdapter appListAdapter = this.adapter;
        // The presenter's list reference is stored as is and then fully redrawn, because no
        // per-item diff is computed.
        appListAdapter.appList = list;
        appListAdapter.isLoading = false;
        appListAdapter.notifyDataSetChanged();
    }

    @Override
    public final void updateSelectedApp(HeaderInfo headerInfo) {
        // Position 0 is reserved for the header, and headerShown records whether the adapter
        // currently counts it. The flag is set before notifyItemInserted so the item count already
        // includes the header when RecyclerView asks. For example, a first non-null call inserts
        // row 0, a second non-null call only rebinds row 0, and a later null call removes it.
        if (headerInfo != null) {
            AppLockAppListAdapter appListAdapter = this.adapter;
            appListAdapter.headerInfo = headerInfo;
            if (!appListAdapter.headerShown) {
                appListAdapter.headerShown = true;
                appListAdapter.notifyItemInserted(0);
                return;
            }
            appListAdapter.notifyItemChanged(0);
            return;
        }
        AppLockAppListAdapter appListAdapter = this.adapter;
        appListAdapter.headerInfo = null;
        // A null call while no header is shown sends no notification, since there is no row 0
        // header to remove.
        if (appListAdapter.headerShown) {
            appListAdapter.notifyItemRemoved(0);
        }
        appListAdapter.headerShown = false;
    }

    @Override
    public final void showLockEnabled(boolean enabled) {
        // This only logs the state and changes no UI.
        LOG.debug("==> showLockEnabled ".concat(String.valueOf(enabled)));
    }

    /**
     * The title is hidden, and the negative button has no listener, so it just dismisses the
     * dialog. Only the positive button starts SecurityQuestionActivity.
     * AppLockSystemAppListFragment shows this dialog.
     */
    public static final class SetSecurityQuestionDialogFragment extends BaseDialogFragment {
        public static SetSecurityQuestionDialogFragment newInstance() {
            return new SetSecurityQuestionDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            BaseDialogFragment.Builder thinkDialogBuilder = new BaseDialogFragment.Builder(getContext());
            thinkDialogBuilder.titleVisibility = View.GONE;
            thinkDialogBuilder.messageResId = R.string.ic;
            return thinkDialogBuilder.setNegativeButton(R.string.co, null).setPositiveButton(R.string.ue, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    SetSecurityQuestionDialogFragment.this.startActivity(new Intent(SetSecurityQuestionDialogFragment.this.getContext(), SecurityQuestionActivity.class));
                }
            }).create();
        }
    }
}
