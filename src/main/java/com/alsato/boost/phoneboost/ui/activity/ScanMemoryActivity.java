/*
 * Starts a scan through the presenter on first creation and again on returning from the whitelist
 * screen. The presenter then drives the view. showScanning resets the list and selection,
 * showRunningApps builds rows that all start checked, and showHealthy shows the result page.
 * selectedApps holds the checked apps in list order. Boost copies them to CleanMemoryActivity and
 * finishes this screen.
 */
package com.alsato.boost.phoneboost.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.common.taskresult.model.ResultCardInfo;
import com.alsato.boost.common.taskresult.model.TaskResultInfo;
import com.alsato.boost.common.ui.activity.BaseAdActivity;
import com.alsato.boost.phoneboost.model.MemoryUsage;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.ScanMemoryContract;
import com.alsato.boost.phoneboost.ui.presenter.ScanMemoryPresenter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the running apps with the memory they use; Boost hands the checked ones to
 * CleanMemoryActivity.
 */
@PresenterBinding(ScanMemoryPresenter.class)
public class ScanMemoryActivity extends BaseAdActivity<ScanMemoryContract.Presenter> implements ScanMemoryContract.View {
    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQUEST_WHITE_LIST = 1;

    private TextView percentView;
    private TextView summaryView;
    private ViewGroup appListView;
    private View boostButton;
    private ImageView resultIconView;

    /**
     * Keeps the checked apps in list order and ignores a second add. RunningApp does not override
     * equals, so entries match by instance.
     */
    private final Set<RunningApp> selectedApps = new LinkedHashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoneboost_scan_memory);

        percentView = findViewById(R.id.phoneboost_memory_percent);
        summaryView = findViewById(R.id.phoneboost_summary);
        appListView = findViewById(R.id.phoneboost_app_list);
        boostButton = findViewById(R.id.phoneboost_boost);
        resultIconView = findViewById(R.id.ip);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is handed over, so later changes to the set do not reach it. The list is
                // non-null and scan is false, so CleanMemoryActivity boosts these apps without
                // scanning.
                CleanMemoryActivity.start(ScanMemoryActivity.this, new ArrayList<>(selectedApps));
                // Finishing means back does not return to a list of apps that were just killed.
                finish();
            }
        });
        findViewById(R.id.phoneboost_white_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ScanMemoryActivity.this, PhoneBoostWhiteListMainActivity.class), REQUEST_WHITE_LIST);
            }
        });

        if (savedInstanceState == null) {
            presenterDelegate.getPresenter().startScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The whitelist may have changed.
        if (requestCode == REQUEST_WHITE_LIST) {
            // Rescans on any result code.
            presenterDelegate.getPresenter().startScan();
        }
    }

    @Override
    public final void showScanning(MemoryUsage memoryUsage) {
        // Shows the percent from the memory sample passed in by the presenter.
        percentView.setText(getString(R.string.phoneboost_percent, memoryUsage.getUsedPercent()));
        summaryView.setText(R.string.phoneboost_scanning);
        appListView.removeAllViews();
        // The selection is cleared together with the rows, so apps from an earlier scan cannot be
        // boosted.
        selectedApps.clear();
        boostButton.setVisibility(View.GONE);
    }

    @Override
    public final void showRunningApps(List<RunningApp> apps) {
        PackageManager packageManager = getPackageManager();
        long totalMemory = 0;
        for (final RunningApp app : apps) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.phoneboost_app_item, appListView, false);
            try {
                ((ImageView) itemView.findViewById(R.id.phoneboost_app_icon)).setImageDrawable(packageManager.getApplicationIcon(app.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                // Keeps the empty icon.
            }
            ((TextView) itemView.findViewById(R.id.phoneboost_app_name)).setText(app.appName);
            ((TextView) itemView.findViewById(R.id.phoneboost_app_memory)).setText(SizeFormatter.formatSize(app.memory));
            CheckBox checkBox = itemView.findViewById(R.id.phoneboost_app_check);
            // Checked before the listener is set, so this does not fire it. The app is added to
            // the selection further down instead.
            checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedApps.add(app);
                    } else {
                        selectedApps.remove(app);
                    }
                    // Boost is disabled while nothing is checked.
                    boostButton.setEnabled(!selectedApps.isEmpty());
                }
            });
            selectedApps.add(app);
            // The total counts every listed app, checked or not. For 40 MB and 60 MB the summary
            // shows 100 MB even if one is unchecked later.
            totalMemory += app.memory;
            appListView.addView(itemView);
        }
        summaryView.setText(getString(R.string.phoneboost_running_apps, apps.size(), SizeFormatter.formatSize(totalMemory)));
        // An empty list leaves the button visible but disabled.
        boostButton.setEnabled(!selectedApps.isEmpty());
        boostButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showHealthy() {
        appListView.removeAllViews();
        boostButton.setVisibility(View.GONE);
        summaryView.setText(R.string.phoneboost_healthy);
        resultIconView.setVisibility(View.VISIBLE);
        // The healthy path shows the result fragment directly, with its own top card.
        showResultFragment(2, new TaskResultInfo(getString(R.string.phoneboost_title), getString(R.string.phoneboost_healthy)),
                new ResultCardInfo("MemoryBoostTopCard"), resultIconView);
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
