/*
 * Shows the toolbar's settings: an enable toggle and a list of three theme choices stored through
 * ToolbarSettings. Turning the toolbar on switches straight away and starts the controller;
 * turning it off is intercepted and routed through one of two dialogs depending on notification
 * permission, and any of them may stop the controller or send the user to the permission guide.
 * waitingForPermission links those dialogs to onStart, which checks the permission when the user
 * returns and rebuilds both lists from stored settings.
 */
package com.alsato.boost.toolbar.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.toolbar.ToolbarSettings;
import com.alsato.boost.toolbar.business.ToolbarController;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.permissionguide.PermissionStateChecker;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.CheckItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.ServiceStarter;

import java.util.ArrayList;
import java.util.List;

public class ToolbarSettingActivity extends FinishOnStopActivity {

    /**
     * Set by the dialogs just before opening the permission guide; onStart reads and clears it on
     * the next return to this screen.
     */
    private boolean waitingForPermission = false;
    /**
     * Keys are theme ids 1 to 3 and values are their check items; the item ids 101 to 103 are what
     * themeClickListener maps back to these theme ids.
     */
    private SparseArray<CheckItem> themeItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cd);

        TitleBar titleBar = findViewById(R.id.sa);
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        titleBar
                .getConfigure()
                .setTitle(titleMode, R.string.a0q)
                .setTitleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToolbarSettingActivity.this.finish();
                    }
                })
                .apply();

        setupToggleList();

        themeItems = new SparseArray<>();
        List<ThinkListItem> thinkListItems = new ArrayList<>();
        CheckItem themeItem = new CheckItem(this, 101, getString(R.string.mn));
        themeItem.setThinkItemClickListener(themeClickListener);
        themeItems.put(1, themeItem);
        thinkListItems.add(themeItem);

        themeItem = new CheckItem(this, 102, getString(R.string.a2o));
        themeItem.setThinkItemClickListener(themeClickListener);
        themeItems.put(2, themeItem);
        thinkListItems.add(themeItem);

        themeItem = new CheckItem(this, 103, getString(R.string.bj));
        themeItem.setThinkItemClickListener(themeClickListener);
        themeItems.put(3, themeItem);
        thinkListItems.add(themeItem);

        ThinkListAdapter thinkListAdapter = new ThinkListAdapter(thinkListItems);
        ThinkList themeList = findViewById(R.id.sl);
        themeList.setAdapter(thinkListAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the state is checked again each time the user comes back from
        // another screen.
        PermissionStateChecker.check(this);

        if (waitingForPermission) {
            waitingForPermission = false;
            // Only when coming back from the permission guide, and only if the permission is now
            // granted, the controller is stopped.
            if (PermissionGuideHelper.isNotificationPermissionGranted(this)) {
                ToolbarController.getInstance(this).stop();
            }
        }

        // Rebuilding here makes the toggle match the stored setting after any change made while
        // the screen was hidden.
        setupToggleList();
        refreshThemeChecks();
    }

    /**
     * Creates a fresh one-item adapter each time, so calling it also discards any on-screen toggle
     * state that differs from the stored setting.
     */
    private void setupToggleList() {
        List<ThinkListItem> thinkListItems = new ArrayList<>();
        final ToggleItem enableToggle = new ToggleItem(
                this, 1,
                getString(R.string.kw),
                ToolbarSettings.isEnabled(this));
        enableToggle.setToggleButtonClickListener(notificationToggleListener);
        thinkListItems.add(enableToggle);

        ThinkListAdapter thinkListAdapter = new ThinkListAdapter(thinkListItems);
        ThinkList notificationList = findViewById(R.id.sd);
        notificationList.setAdapter(thinkListAdapter);
    }

    /**
     * Unchecks every theme item, then checks the stored one; it expects getTheme to return one of
     * the keys 1 to 3 put in onCreate.
     */
    private void refreshThemeChecks() {
        if (themeItems == null) {
            return;
        }

        final int themeId = ToolbarSettings.getTheme(this);

        for (int i = 0, c = themeItems.size(); i < c; i++) {
            themeItems.valueAt(i).setChecked(false);
        }
        themeItems.get(themeId).setChecked(true);
    }

    private final ToggleItem.ToggleButtonClickListener notificationToggleListener = new ToggleItem.ToggleButtonClickListener() {

        @Override
        public boolean onToggleButtonClicked(int itemId, boolean isToggled) {
            // isToggled being true means the toolbar is on and the user is switching it off; this
            // is routed to a dialog and false keeps the toggle from switching.
            if (isToggled) {
                if (!PermissionGuideHelper.isNotificationPermissionGranted(ToolbarSettingActivity.this)) {
                    // Permission not granted, prompt user to grant it
                    SuggestGrantPermissionDialogFragment.newInstance().showSafely(ToolbarSettingActivity.this,
                            "SuggestGrantPermissionDialogFragment");
                } else {
                    ConfirmDisableNotificationDialogFragment.newInstance(true).showSafely(ToolbarSettingActivity.this
                            , "ConfirmDisableNotificationDialogFragment");
                }
                return false;
            }

            // Switching on is allowed directly, which then reaches onToggleButtonSwitched.
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int itemId, boolean isChecked) {
            // Id 1 is the enable toggle built in setupToggleList.
            if (itemId == 1) {
                if (isChecked) {
                    ToolbarController controller = ToolbarController.getInstance(ToolbarSettingActivity.this);
                    controller.start();
                    // Registers ToolbarService with ServiceStarter when enabled and clears it with
                    // null when disabled.
                    ServiceStarter.getInstance(ToolbarSettingActivity.this).serviceClass = ToolbarService.class;
                } else {
                    ServiceStarter.getInstance(ToolbarSettingActivity.this).serviceClass = null;
                }
            }
        }
    };

    private final ThinkListItem.ThinkItemClickListener themeClickListener = new ThinkListItem.ThinkItemClickListener() {

        @Override
        public void onThinkItemClick(int position, int id) {
            // An id other than 101 to 103 falls back to theme 1 and sends no analytics event.
            int themeId = 1;
            if (id == 101) {
                themeId = 1;
                AnalyticsTracker.getInstance().sendEvent("toolbar_system_theme", null);
            } else if (id == 102) {
                themeId = 2;
                AnalyticsTracker.getInstance().sendEvent("toolbar_white_theme", null);
            } else if (id == 103) {
                themeId = 3;
                AnalyticsTracker.getInstance().sendEvent("toolbar_dark_theme", null);
            }
            ToolbarSettings.setTheme(ToolbarSettingActivity.this, themeId);
            refreshThemeChecks();

            // When the toolbar is enabled, start is called again so the notification picks up the
            // new theme; when disabled, only the stored setting changes.
            if (ToolbarSettings.isEnabled(ToolbarSettingActivity.this)) {
                ToolbarController controller = ToolbarController.getInstance(ToolbarSettingActivity.this);
                controller.start();
            }
        }
    };

    /**
     * Dialog shown when the user switches the toolbar off while notification permission is
     * missing; it offers to disable anyway, grant the permission or cancel.
     */
    public static final class SuggestGrantPermissionDialogFragment extends BaseDialogFragment<ToolbarSettingActivity> {

        public static SuggestGrantPermissionDialogFragment newInstance() {
            return new SuggestGrantPermissionDialogFragment();
        }

        @Override
        public void onStart() {
            super.onStart();

            Activity context = getActivity();
            if (context == null) {
                return;
            }

            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            WindowManager wm = context.getWindowManager();

            if (window != null) {
                int screenWidth = wm.getDefaultDisplay().getWidth();
                WindowManager.LayoutParams params = window.getAttributes();
                // Dialog width is the screen width minus 96 pixels, for example 1080 gives 984;
                // the height wraps its content.
                params.width = screenWidth - 96;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View dialogView = inflater.inflate(R.layout.dm, container);

            final Button disableButton = dialogView.findViewById(R.id.c1);
            final Button grantButton = dialogView.findViewById(R.id.bb);
            final Button cancelButton = dialogView.findViewById(R.id.bw);
            final TextView descTextView = dialogView.findViewById(R.id.uq);

            String appName = getString(R.string.aq);
            String descString = getString(R.string.ir, appName);
            descTextView.setText(descString);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        dismissSafely(getActivity());
                    }
                }
            });

            disableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolbarSettingActivity activity = (ToolbarSettingActivity) getActivity();
                    if (activity == null) {
                        return;
                    }

                    // The toggle is reset to the stored setting, undoing the visual switch that
                    // onToggleButtonClicked blocked.
                    activity.setupToggleList();

                    // Without permission the user gets a second, confirming dialog; with it, the
                    // controller is stopped at once and the toggle rebuilt to show the new
                    // setting.
                    if (!PermissionGuideHelper.isNotificationPermissionGranted(activity)) {
                        // Permission not granted, ask for confirmation before disabling
                        ConfirmDisableNotificationDialogFragment.newInstance(false)
                                .showSafely(activity, "ConfirmDisableNotificationDialogFragment");
                    } else {
                        ToolbarController.getInstance(activity).stop();
                        activity.setupToggleList();
                    }

                    dismissSafely(getActivity());
                }
            });

            // Sets waitingForPermission on the activity so its onStart checks the permission when
            // the user returns from the guide.
            grantButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analytics log
                    AnalyticsTracker.getInstance().sendEvent("click_bind_notification", null);
                    // Show permission guide window
                    PermissionGuideHelper.guideNotificationPermission(getActivity());
                    ((ToolbarSettingActivity) getActivity()).waitingForPermission = true;
                    // Dismiss dialog
                    if (getActivity() != null) {
                        dismissSafely(getActivity());
                    }
                }
            });
            return dialogView;
        }
    }

    /**
     * Confirmation dialog for disabling the toolbar; the has_granted_permission argument picks its
     * message, its button labels and whether its positive button opens the permission guide.
     */
    public static final class ConfirmDisableNotificationDialogFragment extends BaseDialogFragment<ToolbarSettingActivity> {

        public static ConfirmDisableNotificationDialogFragment newInstance(boolean hasGrantedPermission) {
            ConfirmDisableNotificationDialogFragment fragment = new ConfirmDisableNotificationDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("has_granted_permission", hasGrantedPermission);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();

            Context context = getContext();
            if (context != null) {
                // Recolors the negative button once the dialog is showing.
                int color = ContextCompat.getColor(context, R.color.hh);
                AlertDialog alertDialog = (AlertDialog) getDialog();
                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(color);
            }
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            Bundle args = getArguments();
            assert args != null;
            // true comes from the permission-granted path of the toggle listener; false comes from
            // the disable button of the suggest-permission dialog.
            final boolean hasGrantedPermission = args.getBoolean("has_granted_permission");

            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext())
                    .setTitle(R.string.k3);
            String message;
            if (hasGrantedPermission) {
                String appName = getString(R.string.ap);
                message = getString(R.string.iq, appName);
            } else {
                String toolbarName = getString(R.string.ap);
                message = getString(R.string.is, toolbarName);
            }
            builder.message = message;

            DialogInterface.OnClickListener clickListener;
            // When permission is granted the positive button gets no listener; otherwise it opens
            // the permission guide and sets waitingForPermission, the same as the grant button of
            // the other dialog.
            if (hasGrantedPermission) {
                clickListener = null;
            } else {
                clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.getInstance().sendEvent("click_bind_notification", null);
                        // Show permission guide dialog
                        PermissionGuideHelper.guideNotificationPermission(getActivity());
                        ((ToolbarSettingActivity) getActivity()).waitingForPermission = true;
                    }
                };
            }
            int positiveButtonText;
            if (hasGrantedPermission) {
                positiveButtonText = R.string.ut;
            } else {
                positiveButtonText = R.string.c7;
            }
            builder.setPositiveButton(positiveButtonText, clickListener);

            // The negative button is added only below API 26 or when permission is granted; in
            // that case it stops the controller and rebuilds the toggle, which is the step that
            // actually disables the toolbar.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || PermissionGuideHelper.isNotificationPermissionGranted(getContext())) {
                int negativeButtonText = hasGrantedPermission ? R.string.a1j : R.string.ca;
                builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToolbarSettingActivity activity = (ToolbarSettingActivity) getActivity();
                        if (activity == null) {
                            return;
                        }

                        // Disable notification bar toolbar
                        ToolbarController toolbarControl = ToolbarController.getInstance(activity);
                        toolbarControl.stop();
                        activity.setupToggleList();
                    }
                });
            }

            return builder.create();
        }
    }
}
