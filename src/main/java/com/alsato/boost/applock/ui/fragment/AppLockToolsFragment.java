/*
 * Builds a tools menu with a break-in alert entry, listed only when BreakInAlertController reports
 * it available, and a disguise lock entry that is always listed. Each entry carries an integer id,
 * and one shared click listener routes on that id to the right activity. Whether a guide screen
 * appears first depends on flags in AppLockConfig and on the camera permission. A
 * RuntimePermissionHelper answers the permission check, and it is registered in onCreate and
 * unregistered in onDestroy, so its registration matches the fragment's lifetime.
 */
package com.alsato.boost.applock.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.R;
import com.alsato.boost.applock.business.BreakInAlertController;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.ui.activity.BreakInAlertListActivity;
import com.alsato.boost.applock.ui.activity.BreakInAlertPermissionGuideActivity;
import com.alsato.boost.applock.ui.activity.DisguiseLockActivity;
import com.alsato.boost.applock.ui.activity.DisguiseLockGuideActivity;
import com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper;
import com.welvelix.common.ui.mvp.view.PresentableFragment;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;

import java.util.ArrayList;
import java.util.List;

public final class AppLockToolsFragment extends PresentableFragment {
    /**
     * Clicks are routed by the item id, not by the list position, so the route stays correct even
     * when the break-in alert entry is left out and the disguise lock entry moves to position 0.
     */
    private final ThinkListItem.ThinkItemClickListener itemClickListener = new ThinkListItem.ThinkItemClickListener() {
        // Item id 1 opens break-in alert, item id 2 opens disguise lock
        @Override
        public final void onThinkItemClick(int position, int id) {
            Activity activity = AppLockToolsFragment.this.getActivity();
            boolean needsPermissionGuide = false;
            Intent intent;
            if (id != 1) {
                if (id != 2) {
                    // Ids other than 1 and 2 are ignored. A detached fragment with a null activity
                    // also starts nothing.
                    return;
                }
                if (activity == null) {
                    return;
                }
                // Until the disguise lock guide has been marked shown, the guide opens first. The
                // guide receives a true boolean extra under should_open_disguise_lock_after_done
                // for it to read.
                if (AppLockConfig.isDisguiseLockGuideShown(activity)) {
                    intent = new Intent(activity, DisguiseLockActivity.class);
                } else {
                    intent = new Intent(activity, DisguiseLockGuideActivity.class);
                    intent.putExtra("should_open_disguise_lock_after_done", true);
                }
            } else if (activity == null) {
                return;
            } else {
                // Show the permission guide until break-in alert is set up and the camera permission is granted
                if (!AppLockConfig.isBreakInAlertGuideShown(AppLockToolsFragment.this.getContext())) {
                    // For example, if the guide has been shown but the alert is disabled, the list
                    // opens even without camera permission. If the alert is enabled and the
                    // permission is missing, the guide opens again.
                    needsPermissionGuide = true;
                } else if (AppLockConfig.isBreakInAlertEnabled(AppLockToolsFragment.this.getContext()) && !AppLockToolsFragment.this.permissionGuide.hasPermissions(AppLockToolsFragment.this.permissions)) {
                    needsPermissionGuide = true;
                }
                if (needsPermissionGuide) {
                    intent = new Intent(activity, BreakInAlertPermissionGuideActivity.class);
                } else {
                    intent = new Intent(activity, BreakInAlertListActivity.class);
                }
            }
            // This is reached only after one of the branches has assigned an intent with a
            // non-null activity.
            activity.startActivity(intent);
        }
    };
    private RuntimePermissionHelper permissionGuide;
    /**
     * This holds the permission set that the helper checks before the break-in alert list opens.
     */
    private String[] permissions = new String[]{"android.permission.CAMERA"};

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The helper is created and registered once per fragment instance. onDestroy undoes the
        // registration, and any use after that is outside the registered lifetime.
        this.permissionGuide = new RuntimePermissionHelper(getContext(), R.string.z_);
        this.permissionGuide.register();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.e8, viewGroup, false);
        List<ThinkListItem> items = new ArrayList<>();
        // Availability is checked when the view is built, so the entry list reflects the state at
        // that moment and only changes when the view is recreated.
        if (BreakInAlertController.getInstance(getContext()).isAvailable()) {
            ClickableItem breakInAlertItem = new ClickableItem(getContext(), 1, getString(R.string.o0));
            breakInAlertItem.setComment(getString(R.string.nv));
            breakInAlertItem.setBigIcon(R.drawable.df);
            breakInAlertItem.setThinkItemClickListener(this.itemClickListener);
            items.add(breakInAlertItem);
        }
        ClickableItem disguiseLockItem = new ClickableItem(getContext(), 2, getString(R.string.o1));
        disguiseLockItem.setComment(getString(R.string.nw));
        disguiseLockItem.setBigIcon(R.drawable.e3);
        disguiseLockItem.setThinkItemClickListener(this.itemClickListener);
        items.add(disguiseLockItem);
        // The adapter receives the items in the order they were added, so break-in alert, when
        // present, is listed first.
        ThinkListAdapter thinkListAdapter = new ThinkListAdapter(items);
        ((ThinkList) rootView.findViewById(R.id.sc)).setAdapter(thinkListAdapter);
        return rootView;
    }

    @Override
    public final void onDestroy() {
        // Unregistering happens before super.onDestroy so the helper is released while the
        // fragment still has its context.
        this.permissionGuide.unregister();
        super.onDestroy();
    }
}
