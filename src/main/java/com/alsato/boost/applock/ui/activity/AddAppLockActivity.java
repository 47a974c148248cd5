/*
 * Lets the user pick apps to lock from a searchable list and hands the chosen set to the
 * presenter. onCreate sets up the title bar, recycler view, fast scroller and add button, then
 * asks the presenter to load the app list. The presenter reports back through showLoading and
 * showAppList, and ends the screen through closeView. Check toggles from the adapter go through
 * mAppSelectListener, which updates the adapter's selectedApps and keeps the add button enabled
 * only while that set is non-empty. Search text from the title bar drives the adapter's filter,
 * and tapping the add button passes selectedApps to saveSelectedApps.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.ui.adapter.AppListItem;
import com.alsato.boost.applock.ui.adapter.AppLockAdapter;
import com.alsato.boost.applock.ui.contract.AddAppLockContract;
import com.alsato.boost.applock.ui.presenter.AddAppLockPresenter;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter is bound by annotation; presenterDelegate supplies the AddAppLockPresenter used
 * below for loading and saving.
 */
@PresenterBinding(value = AddAppLockPresenter.class)
public class AddAppLockActivity extends BaseAppLockActivity<AddAppLockContract.Presenter> implements View.OnClickListener, AddAppLockContract.AddAppLockView {
    /**
     * Starts disabled in onCreate and is switched by the select listener, so saving is possible
     * only with a non-empty selection.
     */
    private Button mAddButton;
    /**
     * Holds both the displayed rows and the current selection; the listeners and onClick read
     * selectedApps and the filter from it.
     */
    AppLockAdapter mAdapter;
    private ProgressBar loadingProgressBar;
    private VerticalRecyclerViewFastScroller mVerticalRecyclerViewFastScroller;
    TitleBar mtitlebar;
    static final Logger2 mActivityLogger = Logger2.createLogger(AddAppLockActivity.class);
    /**
     * Both callbacks take checked as the new state: true adds the app to the adapter's
     * selection and false removes it. Afterwards the add button is re-synced with whether the
     * selection is empty.
     */
    private final AppLockAdapter.AppSelectListener mAppSelectListener = new AppLockAdapter.AppSelectListener() {
        @Override
        public final void onSuggestedAppClicked(AppInfo appInfo, boolean checked) {
            AddAppLockActivity.mActivityLogger.debug("==> onSuggestedAppClicked");
            if (checked) {
                AddAppLockActivity.this.mAdapter.selectApp(appInfo);
            } else {
                AddAppLockActivity.this.mAdapter.deselectApp(appInfo);
            }
            // The add button is only usable while at least one app is selected
            if (AddAppLockActivity.this.mAdapter.selectedApps.size() > 0) {
                AddAppLockActivity.this.mAddButton.setEnabled(true);
            } else {
                AddAppLockActivity.this.mAddButton.setEnabled(false);
            }
        }

        // Handles toggles exactly as onSuggestedAppClicked does, so both kinds of click feed one
        // shared selection and one button state.
        @Override
        public final void onOtherAppClicked(AppInfo appInfo, boolean checked) {
            AddAppLockActivity.mActivityLogger.debug("==> onOtherAppClicked");
            if (checked) {
                AddAppLockActivity.this.mAdapter.selectApp(appInfo);
            } else {
                AddAppLockActivity.this.mAdapter.deselectApp(appInfo);
            }
            if (AddAppLockActivity.this.mAdapter.selectedApps.size() > 0) {
                AddAppLockActivity.this.mAddButton.setEnabled(true);
            } else {
                AddAppLockActivity.this.mAddButton.setEnabled(false);
            }
        }
    };
    /**
     * Returning to View mode clears the search text and resets the filter with a null query.
     * Entering Search mode only logs. Any other mode finishes the activity.
     */
    private final TitleBar.OnModeChangeListener mTitleModeListener = new TitleBar.OnModeChangeListener() {
        @Override
        public final void onModeChanged(TitleBar.TitleMode titleMode) {
            if (titleMode == TitleBar.TitleMode.View) {
                AddAppLockActivity.this.mtitlebar.setSearchText(null);
                AddAppLockActivity.this.mAdapter.getFilter().filter(null);
            } else if (titleMode == TitleBar.TitleMode.Search) {
                AddAppLockActivity.mActivityLogger.debug("onTitle Mode changed to search");
            } else {
                AddAppLockActivity.this.finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        List<TitleBar.TitleButtonItem> buttonItems = new ArrayList<>();
        // The single title button only switches the bar to Search mode; typed text then arrives in
        // onTextChanged2 below.
        buttonItems.add(new TitleBar.TitleButtonItem(new TitleBar.IconSource(R.drawable.kt), new TitleBar.TitleSource(R.string.u1), new TitleBar.OnActionListener() {
            @Override
            public final void perform() {
                AddAppLockActivity.this.mtitlebar.setTitleMode(TitleBar.TitleMode.Search);
            }
        }));
        this.mtitlebar = findViewById(R.id.sa);
        // Each text change re-runs the adapter filter with the new query. The back arrow returns
        // to View mode, which through mTitleModeListener also clears the text and filter. The
        // clear button resets the filter with null while staying in search.
        this.mtitlebar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.yx).setButtonItems(buttonItems).setOnSearchTextListener(new TitleBar.OnSearchTextListener() {
            @Override
            public final void onTextChanged2(String text) {
                AddAppLockActivity.mActivityLogger.debug("onSearchTextChanged: ".concat(String.valueOf(text)));
                AddAppLockActivity.this.mAdapter.getFilter().filter(text);
            }
        }).setSearchBackClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AddAppLockActivity.this.mtitlebar.setTitleMode(TitleBar.TitleMode.View);
            }
        }).setOnClearSearchClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AddAppLockActivity.mActivityLogger.debug("onClearSearchClicked");
                AddAppLockActivity.this.mAdapter.getFilter().filter(null);
            }
        }).setOnModeChangeListener(this.mTitleModeListener).apply();
        ThinkRecyclerView thinkRecyclerView = findViewById(R.id.ol);
        thinkRecyclerView.setHasFixedSize(true);
        thinkRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created before loadAppList is called, because showAppList writes its
        // results straight into it.
        this.mAdapter = new AppLockAdapter(this);
        this.mAdapter.selectListener = this.mAppSelectListener;
        thinkRecyclerView.setAdapter(this.mAdapter);
        this.mVerticalRecyclerViewFastScroller = findViewById(R.id.f0);
        if (this.mVerticalRecyclerViewFastScroller != null) {
            this.mVerticalRecyclerViewFastScroller.setRecyclerView(thinkRecyclerView);
            this.mVerticalRecyclerViewFastScroller.setTimeout(1000L);
            thinkRecyclerView.addOnScrollListener(this.mVerticalRecyclerViewFastScroller.getOnScrollListener());
            this.loadingProgressBar = findViewById(R.id.dd);
            this.loadingProgressBar.setIndeterminate(true);
            this.mAddButton = findViewById(R.id.bt);
            // Nothing is selected yet, so the button stays off until the select listener enables
            // it.
            this.mAddButton.setEnabled(false);
            this.mAddButton.setOnClickListener(this);
        }
        // Loading is requested last, after the adapter and the views used by showLoading and
        // showAppList have been assigned.
        this.presenterDelegate.getPresenter().loadAppList();
    }

    @Override
    public final void showLoading() {
        this.loadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showAppList(List<AppListItem> list) {
        // The spinner hides as soon as results arrive.
        this.loadingProgressBar.setVisibility(View.GONE);
        AppLockAdapter appLockAdapter = this.mAdapter;
        appLockAdapter.items = list;
        appLockAdapter.setItems(list);
        // The fast scroller is only put in use for long lists. With 50 or more items it is
        // enabled; with 49 it is left off.
        this.mVerticalRecyclerViewFastScroller.setInUse(this.mAdapter.getItemCount() >= 50);
        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public final void closeView() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt) {
            // Sends the adapter's current selection to the presenter, which can then close the
            // screen through closeView.
            this.presenterDelegate.getPresenter().saveSelectedApps(this.mAdapter.selectedApps);
        }
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
