/*
 * Shows a switch for the disguise lock and a list of lockable apps, each with its own lock and
 * unlock action, and passes those actions to the bound presenter. onCreate reads the stored
 * disguise flag to set the title-bar buttons, the status text, the hint view and the toggle's
 * starting position, then wires up the list adapter. The presenter sends results back through
 * showLockedApps, refreshLockedApps, onAppLocked and onAppUnlocked. applyDisguiseState is where
 * the two bulk-action title buttons are shown or hidden after creation, and it redraws the title
 * bar each time.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.LockableApp;
import com.alsato.boost.applock.ui.adapter.DisguiseLockAppAdapter;
import com.alsato.boost.applock.ui.contract.DisguiseLockContract;
import com.alsato.boost.applock.ui.presenter.DisguiseLockPresenter;
import com.alsato.boost.common.utils.CollectionUtils;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

@PresenterBinding(DisguiseLockPresenter.class)
public class DisguiseLockActivity extends BaseAppLockActivity<DisguiseLockContract.Presenter>
        implements DisguiseLockContract.MvpView {
    /**
     * Kept as a field because refreshLockedApps moves it later, outside onCreate.
     */
    ThinkToggleButton toggleButton;
    private TitleBar titleBar;
    /**
     * Both bulk-action items are kept as fields so applyDisguiseState can change their visibility
     * after the title bar has been configured.
     */
    private TitleBar.TitleButtonItem disguiseItem;
    private TitleBar.TitleButtonItem guideItem;
    private DisguiseLockAppAdapter lockedAppsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bb);

        boolean isDisguise = com.alsato.boost.applock.config.AppLockConfig.isDisguiseLockEnabled(this);

        List<TitleBar.TitleButtonItem> buttonItems = new ArrayList<>();
        // This first item has no visibility rule of its own and opens the guide screen.
        buttonItems.add(new TitleBar.TitleButtonItem(new TitleBar.IconSource(R.drawable.el),
                new TitleBar.TitleSource(R.string.n_), new TitleBar.OnActionListener() {
            @Override
            public void perform() {
                Intent intent = new Intent(DisguiseLockActivity.this, DisguiseLockGuideActivity.class);
                startActivity(intent);
            }
        }));

        disguiseItem = new TitleBar.TitleButtonItem(new TitleBar.IconSource(R.drawable.e4),
                new TitleBar.TitleSource(R.string.u9), new TitleBar.OnActionListener() {
            @Override
            public void perform() {
                // Asks the presenter to lock every listed app; the results come back through the
                // view callbacks.
                presenterDelegate.getPresenter().lockAllApps();
            }
        });
        // Hidden at start whenever the disguise lock is off.
        disguiseItem.visible = isDisguise;
        buttonItems.add(disguiseItem);

        guideItem = new TitleBar.TitleButtonItem(new TitleBar.IconSource(R.drawable.e5),
                new TitleBar.TitleSource(R.string.hq), new TitleBar.OnActionListener() {
            @Override
            public void perform() {
                // Despite its field name, this item asks the presenter to unlock every listed app.
                presenterDelegate.getPresenter().unlockAllApps();
            }
        });
        guideItem.visible = isDisguise;
        buttonItems.add(guideItem);

        titleBar = findViewById(R.id.sa);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setVisibleButtonCount(TitleBar.TitleMode.View, 2)
                .setButtonItems(buttonItems)
                .setTitle(TitleBar.TitleMode.View, R.string.zp).
                setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        boolean enableDisguiseLock = com.alsato.boost.applock.config.AppLockConfig.isDisguiseLockEnabled(this);

        TextView statusTextView = findViewById(R.id.xj);
        statusTextView.setText(enableDisguiseLock ? R.string.l4 : R.string.kd);

        final View gestureHintView = findViewById(R.id.zj);
        gestureHintView.setVisibility(enableDisguiseLock ? View.GONE : View.VISIBLE);

        toggleButton = findViewById(R.id.qo);
        // Each switch updates the title buttons, the status text and the hint view first, then
        // saves the new state through AppLockConfigController and sends an enable or disable
        // analytics event.
        toggleButton.setThinkToggleButtonListener(new ThinkToggleButton.ToggleButtonListener() {
            @Override
            public void onToggleButtonSwitched(boolean isOn) {
                applyDisguiseState(isOn);
                statusTextView.setText(isOn ? R.string.l4 : R.string.kd);
                gestureHintView.setVisibility(isOn ? View.GONE : View.VISIBLE);
                com.alsato.boost.applock.config.AppLockConfigController.getInstance(DisguiseLockActivity.this)
                        .setDisguiseLockEnabled(isOn);
                if (isOn) {
                    AnalyticsTracker.getInstance().sendEvent("enable_disguise_lock", null);
                } else {
                    AnalyticsTracker.getInstance().sendEvent("disable_disguise_lock", null);
                }
            }
        });
        // A click flips the toggle and passes true, unlike the setup below, which passes false.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (toggleButton.isOn()) {
                    toggleButton.turnOff(true);
                } else {
                    toggleButton.turnOn(true);
                }
            }
        });
        // Puts the toggle in its stored position at start, passing false.
        if (enableDisguiseLock) {
            toggleButton.turnOn(false);
        } else {
            toggleButton.turnOff(false);
        }

        View emptyView = findViewById(R.id.nx);
        ThinkRecyclerView thinkRecyclerView = findViewById(R.id.t9);
        thinkRecyclerView.setEmptyView(emptyView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        thinkRecyclerView.setLayoutManager(layoutManager);

        lockedAppsAdapter = new DisguiseLockAppAdapter();
        // The row callbacks only forward to the presenter; the row redraws only when the presenter
        // calls onAppLocked or onAppUnlocked.
        lockedAppsAdapter.listener = new DisguiseLockAppAdapter.Listener() {
            @Override
            public void onLockClick(LockableApp appInfo) {
                presenterDelegate.getPresenter().lockApp(appInfo);
            }

            @Override
            public void onUnlockClick(LockableApp appInfo) {
                presenterDelegate.getPresenter().unlockApp(appInfo);
            }
        };
        thinkRecyclerView.setAdapter(lockedAppsAdapter);
    }

    /**
     * Sets both bulk buttons to the same visibility; refresh() is needed because the items were
     * already handed to the title bar in onCreate.
     */
    private void applyDisguiseState(boolean isDisguise) {
        disguiseItem.visible = isDisguise;
        guideItem.visible = isDisguise;
        titleBar.refresh();
    }

    /**
     * Replaces the adapter data and redraws. The bulk buttons show only if disguise is enabled and
     * the list is non-empty; for example, enabled with an empty list hides them.
     */
    @Override
    public final void showLockedApps(List<LockableApp> list) {
        lockedAppsAdapter.data = list;
        lockedAppsAdapter.notifyDataSetChanged();

        boolean isDisguise = com.alsato.boost.applock.config.AppLockConfig.isDisguiseLockEnabled(this);
        applyDisguiseState(isDisguise && !CollectionUtils.isEmpty(list));
    }

    @Override
    public final void onAppLocked(LockableApp appInfo) {
        // Changes the passed object in place and redraws the whole list, so the row updates only
        // if this same instance is in the adapter data.
        appInfo.locked = true;
        lockedAppsAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onAppUnlocked(LockableApp appInfo) {
        appInfo.locked = false;
        lockedAppsAdapter.notifyDataSetChanged();
    }

    /**
     * Same data and button handling as showLockedApps, plus it moves the toggle to on with false,
     * whatever the stored flag says.
     */
    @Override
    public final void refreshLockedApps(List<LockableApp> list) {
        lockedAppsAdapter.data = list;
        lockedAppsAdapter.notifyDataSetChanged();

        boolean isDisguise = com.alsato.boost.applock.config.AppLockConfig.isDisguiseLockEnabled(this);
        applyDisguiseState(isDisguise && !CollectionUtils.isEmpty(list));
        toggleButton.turnOn(false);
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
