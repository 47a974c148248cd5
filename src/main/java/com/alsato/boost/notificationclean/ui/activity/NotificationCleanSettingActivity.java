/*
 * Shows an enable toggle and, while the cleaner is on, one toggle per launcher app. The presenter
 * loads the apps in the background and hands them back through showApps, which rebuilds both
 * lists. Toggling the enable item goes through the presenter and then redraws. An app toggle is on
 * when its package is not whitelisted, and switching it writes the whitelist through the
 * presenter.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.notificationclean.business.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.core.model.NotificationCleanFilter;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanSettingContract;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanSettingPresenter;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the notification cleaner, and for each app whether its notifications are cleaned.
 */
@PresenterBinding(NotificationCleanSettingPresenter.class)
public class NotificationCleanSettingActivity extends FinishOnStopActivity<NotificationCleanSettingContract.Presenter>
        implements NotificationCleanSettingContract.SettingView {

    /**
     * App items take ids from 100 up, so they never equal this id, and id - 100 gives back their
     * index in apps.
     */
    private static final int ITEM_ID_ENABLE = 1;

    /**
     * Each entry is {package name, label}. The list stays empty until showApps, so a refresh
     * before loading finishes draws no app rows.
     */
    private List<String[]> apps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationclean_setting);

        TitleBar titleBar = findViewById(R.id.notificationclean_setting_title);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.ug)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        // Asynchronous: the result arrives later through showApps.
        getPresenter().loadApps();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Access may have been granted while away, so the toggles are rebuilt on every start.
        refreshLists();
    }

    @Override
    public void showApps(List<String[]> apps) {
        this.apps = apps;
        refreshLists();
    }

    private void refreshLists() {
        boolean enabled = NotificationCleanPrefs.isEnabled(this);
        ToggleItem enableItem = new ToggleItem(this, ITEM_ID_ENABLE, getString(R.string.notification_clean_enable), enabled);
        enableItem.setToggleButtonClickListener(toggleListener);
        List<ThinkListItem> enableItems = new ArrayList<>();
        enableItems.add(enableItem);
        ThinkList enableList = findViewById(R.id.notificationclean_setting_enable);
        enableList.setAdapter(new ThinkListAdapter(enableItems));

        List<ThinkListItem> appItems = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            String[] app = apps.get(i);
            // Example: the third app (i = 2) gets id 102. Its toggle is on when the package is
            // missing from the whitelist, meaning its notifications are cleaned.
            ToggleItem appItem = new ToggleItem(this, 100 + i, app[1], !NotificationCleanFilter.isWhitelisted(this, app[0]));
            appItem.setToggleButtonClickListener(toggleListener);
            appItems.add(appItem);
        }
        ThinkList appList = findViewById(R.id.notificationclean_setting_apps);
        appList.setAdapter(new ThinkListAdapter(appItems));
        // Hidden while the cleaner is off; the enable switch handler redraws, so this follows the
        // new state.
        appList.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        // Returns false only for the enable item while it is off and notification access is
        // missing, after opening the guide screen; every other click returns true.
        @Override
        public boolean onToggleButtonClicked(int id, boolean isOn) {
            // Turning the cleaner on needs notification access first.
            if (id == ITEM_ID_ENABLE && !isOn
                    && !PermissionGuideHelper.isNotificationPermissionGranted(NotificationCleanSettingActivity.this)) {
                startActivity(new Intent(NotificationCleanSettingActivity.this, NotificationCleanGuideActivity.class));
                return false;
            }
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int id, boolean isOn) {
            if (id == ITEM_ID_ENABLE) {
                // The presenter stores the new enabled state before refreshLists reads it back,
                // and that state shows or hides the app list.
                getPresenter().setNotificationCleanEnabled(isOn);
                refreshLists();
            } else {
                // Maps the item id back to its app, e.g. id 102 to apps.get(2), and passes the
                // package name. apps is replaced only by showApps, which rebuilds the items with
                // matching ids.
                getPresenter().setAppCleanEnabled(apps.get(id - 100)[0], isOn);
            }
        }
    };
}
