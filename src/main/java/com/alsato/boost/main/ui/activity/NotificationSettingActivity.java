/*
 * Builds the reminder settings screen as a list with one clickable reminder-frequency row (id 100)
 * and five toggle rows (ids 103 to 107), each filled from ReminderSettings through MainNavigator's
 * context. Toggle changes go to switchListener, which uses the item id to pick the setting to
 * write. Clicks on the frequency row go to itemClickListener, which opens ReminderFrequencyDialog.
 * The two dialog fragments write the chosen index, call back into the host's setupList to rebuild
 * the list, and log the choice. The numeric item ids are the only link between setupList and the
 * listeners, so they must stay in step.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.main.business.MainNavigator;
import com.alsato.boost.main.config.ReminderSettings;
import com.welvelix.common.Logger2;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingActivity extends FinishOnStopActivity {

    private static final Logger2 logger = Logger2.createLogger(NotificationSettingActivity.class);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bu);

        // The back button only finishes this activity; the title is set in view mode with no
        // elevation.
        TitleBar titleBar = findViewById(R.id.sa);
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        titleBar.getConfigure()
                .setTitle(titleMode, R.string.a08)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationSettingActivity.this.finish();
                    }
                })
                .setElevation(0f)
                .apply();

        setupList();
    }

    /**
     * Builds a new item list and a new adapter on every call; the dialogs call it after storing a
     * choice so the rows are redrawn from the stored settings.
     */
    private void setupList() {
        List<ThinkListItem> thinkListItems = new ArrayList<>();

        // Id 100 is the value itemClickListener matches to open the frequency dialog.
        ClickableItem reminderFrequencyItem = new ClickableItem(this, 100, getString(R.string.a01));
        // The stored frequency is an index into this string array, the same array the frequency
        // dialog lists, so dialog entry i stores value i and later shows frequencyStrings[i].
        String[] frequencyStrings = getResources().getStringArray(R.array.b);
        int currentFrequency =
                ReminderSettings.getReminderFrequency(MainNavigator.getInstance(this).context);
        // With a four-entry array, indices 0 to 3 show their label; a stored 4 or above only logs
        // a warning and leaves the row without a comment.
        if (currentFrequency <= frequencyStrings.length - 1) {
            reminderFrequencyItem.setComment(frequencyStrings[currentFrequency]);
        } else {
            logger.warn("frequencyIdx out of bounds!");
        }
        reminderFrequencyItem.setThinkItemClickListener(itemClickListener);
        thinkListItems.add(reminderFrequencyItem);

        // Each toggle's initial state comes from its stored setting, and its id (103 here) is the
        // case switchListener uses to write it back.
        ToggleItem stopRunningAppsItem = new ToggleItem(
                this,
                103,
                getString(R.string.a0_),
                ReminderSettings.isPhoneBoostReminderEnabled(
                        MainNavigator.getInstance(this).context));
        stopRunningAppsItem.setComment(getString(R.string.ek));
        stopRunningAppsItem.setToggleButtonClickListener(switchListener);
        thinkListItems.add(stopRunningAppsItem);

        ToggleItem cpuCoolerItem = new ToggleItem(
                this,
                104,
                getString(R.string.zi),
                ReminderSettings.isCpuCoolerReminderEnabled(
                        MainNavigator.getInstance(this).context));
        cpuCoolerItem.setComment(getString(R.string.eg));
        cpuCoolerItem.setToggleButtonClickListener(switchListener);
        thinkListItems.add(cpuCoolerItem);

        ToggleItem batterySaverItem = new ToggleItem(
                this,
                105,
                getString(R.string.z9),
                ReminderSettings.isBatterySaverReminderEnabled(
                        MainNavigator.getInstance(this).context));
        batterySaverItem.setComment(getString(R.string.e_));
        batterySaverItem.setToggleButtonClickListener(switchListener);
        thinkListItems.add(batterySaverItem);

        ToggleItem apkInstallReminderItem = new ToggleItem(
                this,
                106,
                getString(R.string.zy),
                ReminderSettings.isApkInstallReminderEnabled(
                        MainNavigator.getInstance(this).context));
        apkInstallReminderItem.setComment(getString(R.string.ei));
        apkInstallReminderItem.setToggleButtonClickListener(switchListener);
        thinkListItems.add(apkInstallReminderItem);

        ToggleItem uninstallAppsReminderItem = new ToggleItem(
                this,
                107,
                getString(R.string.zz),
                ReminderSettings.isUninstallAppsReminderEnabled(
                        MainNavigator.getInstance(this).context));
        uninstallAppsReminderItem.setComment(getString(R.string.ej));
        uninstallAppsReminderItem.setToggleButtonClickListener(switchListener);
        thinkListItems.add(uninstallAppsReminderItem);

        ThinkListAdapter adapter = new ThinkListAdapter(thinkListItems);
        ThinkList thinkList = findViewById(R.id.sd);
        thinkList.setAdapter(adapter);
    }

    /**
     * onToggleButtonClicked always returns true, so every switch flips without a check.
     */
    private final ToggleItem.ToggleButtonClickListener switchListener = new ToggleItem.ToggleButtonClickListener() {

        @Override
        public boolean onToggleButtonClicked(int viewId, boolean isOn) {
            return true;
        }

        // Switching on writes true with no event; switching off writes false and sends a disable_
        // event named for that reminder. Ids that match no case are ignored.
        @Override
        public void onToggleButtonSwitched(int viewId, boolean isOn) {
            switch (viewId) {
                case 101:// Junk reminder switch field
                    if (isOn) {
                        JunkCleanSettings.setReminderEnabled(NotificationSettingActivity.this, true);
                    } else {
                        JunkCleanSettings.setReminderEnabled(NotificationSettingActivity.this, false);
                        AnalyticsTracker.getInstance().sendEvent("disable_junk_clean_reminder", null);
                    }
                    setupList();
                    break;
                case 103:
                    if (isOn) {
                        ReminderSettings.setPhoneBoostReminderEnabled(MainNavigator.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderSettings.setPhoneBoostReminderEnabled(MainNavigator.getInstance(NotificationSettingActivity.this).context, false);
                        AnalyticsTracker.getInstance().sendEvent("disable_phone_boost_reminder", null);
                    }
                    // The toggle already shows its new state, so the list is not rebuilt for this
                    // case or the ones below.
                    break;
                case 104:
                    if (isOn) {
                        ReminderSettings.setCpuCoolerReminderEnabled(MainNavigator.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderSettings.setCpuCoolerReminderEnabled(MainNavigator.getInstance(NotificationSettingActivity.this).context, false);
                        AnalyticsTracker.getInstance().sendEvent("disable_cpu_cooler_reminder", null);
                    }
                    break;
                case 105:
                    if (isOn) {
                        ReminderSettings.setBatterySaverReminderEnabled(MainNavigator.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderSettings.setBatterySaverReminderEnabled(MainNavigator.getInstance(NotificationSettingActivity.this).context, false);
                        AnalyticsTracker.getInstance().sendEvent("disable_battery_saver_reminder", null);
                    }
                    break;
                case 106:
                    if (isOn) {
                        ReminderSettings.setApkInstallReminderEnabled(MainNavigator.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderSettings.setApkInstallReminderEnabled(MainNavigator.getInstance(NotificationSettingActivity.this).context, false);
                        AnalyticsTracker.getInstance().sendEvent("disable_apk_install_reminder", null);
                    }
                    break;
                case 107:
                    if (isOn) {
                        ReminderSettings.setUninstallAppsReminderEnabled(MainNavigator.getInstance(NotificationSettingActivity.this).context, true);
                    } else {
                        ReminderSettings.setUninstallAppsReminderEnabled(MainNavigator.getInstance(NotificationSettingActivity.this).context, false);
                        AnalyticsTracker.getInstance().sendEvent("disable_uninstall_apps_reminder", null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final ThinkListItem.ThinkItemClickListener itemClickListener = new ThinkListItem.ThinkItemClickListener() {

        @Override
        public void onThinkItemClick(int viewType, int itemId) {
            // Only ids 100 and 102 react; the fragment tags passed to showSafely name each dialog.
            switch (itemId) {
                case 100: {
                    ReminderFrequencyDialog dialog = ReminderFrequencyDialog.newInstance();
                    dialog.showSafely(NotificationSettingActivity.this, "ReminderFrequencyDialogFragment");
                    break;
                }
                case 102: {
                    CleanThresholdDialog dialog = CleanThresholdDialog.newInstance();
                    dialog.showSafely(NotificationSettingActivity.this, "CleanThresholdDialogFragment");
                    break;
                }
            }
        }
    };

    /**
     * Dialog that lists the frequency labels and stores the tapped index through MainNavigator,
     * then refreshes the host list.
     */
    public static final class ReminderFrequencyDialog extends BaseDialogFragment<NotificationSettingActivity> {

        public static ReminderFrequencyDialog newInstance() {
            return new ReminderFrequencyDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Each item's id is its array index, so the which value in the click handler is the
            // index to store.
            List<DialogListItem> items = new ArrayList<>();
            String[] itemTexts = getResources().getStringArray(R.array.b);
            for (int i = 0; i < itemTexts.length; i++) {
                items.add(new DialogListItem(i, itemTexts[i]));
            }

            return new Builder(getActivity())
                    .setTitle(R.string.a01)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getActivity can return null once the fragment is detached; the click
                            // is then dropped without storing anything.
                            NotificationSettingActivity activity =
                                    (NotificationSettingActivity) getActivity();
                            if (activity == null) {
                                return;
                            }

                            // Only indices 0 to 3 are handled. For example, tapping the third
                            // label gives which 2, which stores 2, rebuilds the list and logs
                            // junk_clean_reminder_frequency as "2". Any higher index does nothing.
                            switch (which) {
                                case 0:
                                    MainNavigator.getInstance(activity).setReminderFrequency(0);
                                    activity.setupList();
                                    AnalyticsTracker.getInstance().sendEvent(
                                            "click_junk_reminder_frequency",
                                            new AnalyticsTracker.EventParams()
                                                    .add("junk_clean_reminder_frequency", "0").params);
                                    break;
                                case 1:
                                    MainNavigator.getInstance(activity).setReminderFrequency(1);
                                    activity.setupList();
                                    AnalyticsTracker.getInstance().sendEvent(
                                            "click_junk_reminder_frequency",
                                            new AnalyticsTracker.EventParams()
                                                    .add("junk_clean_reminder_frequency", "1").params);
                                    break;
                                case 2:
                                    MainNavigator.getInstance(activity).setReminderFrequency(2);
                                    activity.setupList();
                                    AnalyticsTracker.getInstance().sendEvent(
                                            "click_junk_reminder_frequency",
                                            new AnalyticsTracker.EventParams()
                                                    .add("junk_clean_reminder_frequency", "2").params);
                                    break;
                                case 3:
                                    MainNavigator.getInstance(activity).setReminderFrequency(3);
                                    activity.setupList();
                                    AnalyticsTracker.getInstance().sendEvent(
                                            "click_junk_reminder_frequency",
                                            new AnalyticsTracker.EventParams()
                                                    .add("junk_clean_reminder_frequency", "3").params);
                                    break;
                            }
                        }
                    })
                    .create();
        }
    }

    /**
     * Dialog that lists the threshold labels from a second array and stores the tapped index as
     * the junk-clean reminder size in JunkCleanSettings.
     */
    public static final class CleanThresholdDialog extends BaseDialogFragment<NotificationSettingActivity> {

        public static CleanThresholdDialog newInstance() {
            return new CleanThresholdDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // As in the frequency dialog, item ids are array indices, so which maps straight to
            // the stored size value.
            List<DialogListItem> items = new ArrayList<>();
            String[] itemTexts = getResources().getStringArray(R.array.c);
            for (int i = 0; i< itemTexts.length; i++) {
                items.add(new DialogListItem(i, itemTexts[i]));
            }

            return new Builder(getActivity())
                    .setTitle(R.string.a00)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotificationSettingActivity activity = (NotificationSettingActivity) getActivity();
                            if (activity == null) {
                                return;
                            }

                            // Indices 0 to 3 each store that value, rebuild the host list and log
                            // it as junk_clean_reminder_size; any other index is ignored.
                            switch (which) {
                                case 0:
                                    JunkCleanSettings.setReminderSize(activity, 0);
                                    activity.setupList();
                                    AnalyticsTracker.getInstance().sendEvent(
                                            "click_junk_reminder_size",
                                            new AnalyticsTracker.EventParams().add("junk_clean_reminder_size", "0").params);
                                    break;
                                case 1:
                                    JunkCleanSettings.setReminderSize(activity, 1);
                                    activity.setupList();
                                    AnalyticsTracker.getInstance().sendEvent(
                                            "click_junk_reminder_size",
                                            new AnalyticsTracker.EventParams().add("junk_clean_reminder_size", "1").params);
                                    break;
                                case 2:
                                    JunkCleanSettings.setReminderSize(activity, 2);
                                    activity.setupList();
                                    AnalyticsTracker.getInstance().sendEvent(
                                            "click_junk_reminder_size",
                                            new AnalyticsTracker.EventParams().add("junk_clean_reminder_size", "2").params);
                                    break;
                                case 3:
                                    JunkCleanSettings.setReminderSize(activity, 3);
                                    activity.setupList();
                                    AnalyticsTracker.getInstance().sendEvent(
                                            "click_junk_reminder_size",
                                            new AnalyticsTracker.EventParams().add("junk_clean_reminder_size", "3").params);
                                    break;
                            }
                        }
                    })
                    .create();
        }
    }
}
