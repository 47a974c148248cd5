/*
 * Screen that shows live network speed and name, and lists apps by traffic so the user can pick
 * some to stop. The presenter loads the list and hands it in through showApps; the adapter keeps
 * the selection and reports its size so the stop button is enabled only while something is chosen.
 * Speed updates arrive as EventBus events only between onStart and onStop. Stopping first walks
 * the user through the overlay and accessibility permissions, then passes the chosen apps to the
 * hibernate screen and closes this one.
 */
package com.alsato.boost.networkanalysis.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.networkanalysis.model.NetworkAppInfo;
import com.alsato.boost.networkanalysis.model.NetworkStateUpdateEvent;
import com.alsato.boost.networkanalysis.ui.adapter.NetworkAppAdapter;
import com.alsato.boost.networkanalysis.ui.contract.NetworkAnalysisMainContract;
import com.alsato.boost.networkanalysis.ui.presenter.NetworkAnalysisMainPresenter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.SizeFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Shows the live speeds and the network's name, and the apps by their traffic. The chosen apps
 * are stopped through the hibernate screen.
 */
@PresenterBinding(NetworkAnalysisMainPresenter.class)
public class NetworkAnalysisMainActivity extends FinishOnStopActivity<NetworkAnalysisMainContract.Presenter>
        implements NetworkAnalysisMainContract.View {
    private TextView uploadSpeedText;
    private TextView downloadSpeedText;
    private TextView networkNameText;
    private Button stopButton;
    private NetworkAppAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.networkanalysis_main);

        TitleBar titleBar = findViewById(R.id.sa);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a03)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setButtonItems(new ArrayList<TitleBar.TitleButtonItem>())
                .apply();

        uploadSpeedText = findViewById(R.id.networkanalysis_upload_speed);
        downloadSpeedText = findViewById(R.id.networkanalysis_download_speed);
        networkNameText = findViewById(R.id.networkanalysis_network_name);
        stopButton = findViewById(R.id.networkanalysis_stop);
        // Nothing is selected yet, and the list has not loaded.
        stopButton.setEnabled(false);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelectedApps();
            }
        });

        adapter = new NetworkAppAdapter(this);
        adapter.selectionListener = new NetworkAppAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                // The button follows the selection size reported by the adapter on each tap.
                stopButton.setEnabled(selectedCount > 0);
            }
        };
        RecyclerView recyclerView = findViewById(R.id.networkanalysis_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when a subscriber registers twice, so the check keeps a repeated onStart
        // safe.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the register in onStart, so no updates reach the screen
        // while it is not visible.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN delivery keeps the TextView updates on the UI thread whichever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateUpdate(NetworkStateUpdateEvent event) {
        uploadSpeedText.setText(getString(R.string.networkanalysis_speed, SizeFormatter.formatSize(event.uploadSpeed)));
        downloadSpeedText.setText(getString(R.string.networkanalysis_speed, SizeFormatter.formatSize(event.downloadSpeed)));
        // The sampler sends an empty name when there is no connected network, which is shown as
        // the offline text.
        networkNameText.setText(TextUtils.isEmpty(event.networkName) ? getString(R.string.networkanalysis_offline) : event.networkName);
    }

    @Override
    public void showApps(List<NetworkAppInfo> apps) {
        // A new list makes the old selection meaningless, so it is cleared and the button disabled
        // with it.
        adapter.apps = apps;
        adapter.selectedApps.clear();
        adapter.notifyDataSetChanged();
        stopButton.setEnabled(false);
    }

    /**
     * The apps are stopped through the accessibility service over the overlay, so both permissions
     * are asked for first.
     */
    private void stopSelectedApps() {
        // Only one permission is guided per tap; the user taps again after granting it to reach
        // the next check.
        if (!PermissionGuideHelper.isOverlayPermissionGranted(this)) {
            PermissionGuideHelper.guideOverlayPermission(this);
        } else if (!PermissionGuideHelper.isAccessibilityPermissionGranted(this)) {
            PermissionGuideHelper.guideAccessibilityPermission(this);
        } else {
            // A copy of the selection is passed, so later changes to the adapter's set do not
            // reach the hibernate screen.
            HibernateAppActivity.startHibernateNetworkApps(this, new HashSet<>(adapter.selectedApps));
            finish();
        }
    }
}
