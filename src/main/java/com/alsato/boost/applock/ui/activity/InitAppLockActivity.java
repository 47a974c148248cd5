/*
 * First-run screen where the user picks apps to lock from a three-column grid before choosing a
 * lock pattern. The presenter supplies the apps and the preselected set through showApps, which
 * also enables the confirm button; disableConfirmButton turns it off. Each tap toggles one item,
 * and the adapter's update callback rewrites the confirm label with the current selected count.
 * Confirm hands the selection to InitLockPatternActivity and finishes this screen.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.ui.adapter.InitAppLockAdapter;
import com.alsato.boost.applock.ui.contract.InitAppLockContract;
import com.alsato.boost.applock.ui.presenter.InitAppLockPresenter;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.common.ui.adapter.DeferredUpdateAdapter;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;
import java.util.Set;

@PresenterBinding(InitAppLockPresenter.class)
public class InitAppLockActivity extends FinishOnStopActivity<InitAppLockContract.Presenter>
        implements InitAppLockContract.MvpView {
    private static final Logger2 logger = Logger2.createLogger(InitAppLockActivity.class);

    private ProgressBar progressBar;
    private Button confirmButton;

    InitAppLockAdapter adapter;
    /**
     * Uses the adapter passed to the callback, so it toggles the tapped position in whichever
     * adapter reported the click.
     */
    private final InitAppLockAdapter.OnItemClickListener selectionCallback = new InitAppLockAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(InitAppLockAdapter adapter, int position) {
            adapter.toggleSelection(position);
        }
    };

    /**
     * Called by the adapter after an update; with three apps selected, R.string.c5 is formatted
     * with 3. confirmButton is assigned in onCreate before any update can arrive.
     */
    private final DeferredUpdateAdapter.UpdateListener adapterListener = new DeferredUpdateAdapter.UpdateListener() {
        @Override
        public void onUpdated() {
            confirmButton.setText(getString(R.string.c5, adapter.selectedApps.size()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bm);

        TitleBar titleBar = findViewById(R.id.sa);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, R.string.z6)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        ThinkRecyclerView thinkRecyclerView = findViewById(R.id.ol);
        thinkRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        thinkRecyclerView.setLayoutManager(layoutManager);
        adapter = new InitAppLockAdapter(this);
        // Turns on checkable items so selection applies to this grid.
        adapter.checkable = true;
        adapter.onItemClickListener = selectionCallback;
        adapter.listener = adapterListener;
        thinkRecyclerView.setAdapter(adapter);

        progressBar = findViewById(R.id.dd);
        progressBar.setIndeterminate(true);

        confirmButton = findViewById(R.id.b9);
        // The label starts at a count of 0 until the adapter reports an update.
        confirmButton.setText(getString(R.string.c5, 0));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter's selectedApps set itself, which start() stores in DataCache,
                // then closes this screen.
                InitLockPatternActivity.start(InitAppLockActivity.this, adapter.selectedApps);
                finish();
            }
        });
    }

    @Override
    public final void disableConfirmButton() {
        confirmButton.setEnabled(false);
    }

    @Override
    public final void showApps(List<AppInfo> appInfoList, Set<AppInfo> checkedAppInfos) {
        progressBar.setVisibility(View.GONE);
        adapter.data = appInfoList;
        // Clearing first makes a repeat call replace the old selection instead of adding to it.
        adapter.selectedApps.clear();
        adapter.selectApps(checkedAppInfos);
        adapter.notifyDataSetChanged();

        // The button becomes usable only once data has arrived.
        confirmButton.setEnabled(true);
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
