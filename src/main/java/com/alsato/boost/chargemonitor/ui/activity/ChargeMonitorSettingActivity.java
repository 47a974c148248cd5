/*
 * Settings screen for the charge monitor, backed by a presenter bound through @PresenterBinding.
 * onStart places the master on/off toggle (type 1) in one list, and refreshItems fills a second
 * list with the charge report toggle (2), ringtone picker (3), overcharge alert toggle (4) and
 * quiet-time range (5); two listeners switch on those type numbers. Toggles write through
 * ChargeMonitor or ChargeMonitorPrefs, while the ringtone and quiet-time items open
 * ChooseRingtoneActivity for a result or a picker dialog. Changes appear when refreshItems runs
 * again, either directly, after a 500 ms delay, or through reload from the view contract.
 */
package com.alsato.boost.chargemonitor.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.NumberPicker;

import com.alsato.boost.R;
import com.alsato.boost.chargemonitor.battery.ChargeMonitor;
import com.alsato.boost.chargemonitor.battery.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.ui.contract.ChargeMonitorSettingContract.ChargeMonitorSettingPresenterContract;
import com.alsato.boost.chargemonitor.ui.contract.ChargeMonitorSettingContract.ChargeMonitorSettingView;
import com.alsato.boost.chargemonitor.ui.presenter.ChargeMonitorSettingPresenter;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.Locale;

@PresenterBinding(value = ChargeMonitorSettingPresenter.class)
public class ChargeMonitorSettingActivity extends FinishOnStopActivity<ChargeMonitorSettingPresenterContract> implements ChargeMonitorSettingView {

    /**
     * onToggleButtonClicked returns true for every type without reading any state; all handling
     * happens in onToggleButtonSwitched.
     */
    private final ToggleItem.ToggleButtonClickListener mToggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int type, boolean isOn) {
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int type, boolean isOn) {
            switch (type) {
                // Turning on goes through ChargeMonitor.enableChargeMonitor, while turning off
                // only clears the preference and sends a "disable_charge_monitor" analytics event.
                // In both cases the overcharge container's visibility is recomputed from the
                // stored flag.
                case 1:

                    if (isOn) {
                        ChargeMonitor.getInstance(ChargeMonitorSettingActivity.this).enableChargeMonitor();
                    } else {
                        ChargeMonitorPrefs.setChargeMonitorEnabled(ChargeMonitor.getInstance(ChargeMonitorSettingActivity.this).context, false);

                        AnalyticsTracker.getInstance().sendEvent("disable_charge_monitor", null);
                    }
                    updateOverchargeVisibility();

                    break;
                case 2:
                    ChargeMonitor.getInstance(ChargeMonitorSettingActivity.this).setChargeReportEnabled(isOn);
                    break;
                case 4:
                    ChargeMonitor.getInstance(ChargeMonitorSettingActivity.this).setOverchargeAlertEnabled(isOn);
                    Uri uri = ChargeMonitor.getInstance(ChargeMonitorSettingActivity.this).getRingtoneUri();
                    if (isOn && uri != null && "content://none".equals(uri.toString())) {
                        ChargeMonitor chargeMonitor = ChargeMonitor.getInstance(ChargeMonitorSettingActivity.this);
                        // Fall back to the system's default notification sound
                        Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(chargeMonitor.context, RingtoneManager.TYPE_NOTIFICATION);
                        ChargeMonitorPrefs.setRingtoneUri(chargeMonitor.context, defaultRingtoneUri);

                        // The redraw runs about 500 ms later on the looper of the calling thread
                        // and is skipped if the activity is finishing, so the ringtone item's
                        // comment picks up the new sound title.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                refreshItems();
                            }
                        }, 500);
                    }
                    break;
            }
        }
    };
    private final ThinkListItem.ThinkItemClickListener itemClickListener = new ThinkListItem.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int position, int type) {
            switch (type) {
                case 3: {
                    // The current ringtone URI travels as the "current_ringtone_uri" extra, and
                    // request code 1 is the code onActivityResult checks for the picked URI.
                    Intent intent = new Intent(ChargeMonitorSettingActivity.this, ChooseRingtoneActivity.class);
                    Uri uri = ChargeMonitor.getInstance(getApplicationContext()).getRingtoneUri();
                    intent.putExtra("current_ringtone_uri", uri);
                    startActivityForResult(intent, 1);
                    break;
                }
                case 5: {
                    // Selected Quiet Time
                    ChargeMonitorSettingActivity.TimeRangePickerDialog.newInstance().showSafely(ChargeMonitorSettingActivity.this, "DoNotDisturbSettingDialogFragment");
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ax);

        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.cy).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargeMonitorSettingActivity.this.onBackPressed();
            }
        }).apply();

        // When the launching intent carries "prompt_enable_overcharge_alert" set to true, the
        // confirmation dialog opens over the screen as it is created.
        Intent intent = getIntent();
        if (intent != null) {
            boolean promptEnableOvercharge = intent.getBooleanExtra("prompt_enable_overcharge_alert", false);
            if (promptEnableOvercharge) {
                PromptEnableOverchargeDialog.newInstance().showSafely(this, "PromptEnableOverchargeAlertDialogFragment");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The master toggle sits alone in the list with id sf, and the other items go to a
        // separate list built by refreshItems, so both lists are rebuilt each time onStart runs.
        ThinkListAdapter thinkListAdapter = new ThinkListAdapter();

        ToggleItem toggleItem = new ToggleItem(this, 1, getString(R.string.cy), ChargeMonitorPrefs.isChargeMonitorEnabled(ChargeMonitor.getInstance(this).context));
        toggleItem.setComment(getString(R.string.kz));
        toggleItem.setToggleButtonClickListener(this.mToggleListener);
        thinkListAdapter.addItem(toggleItem);

        ThinkList thinkList = findViewById(R.id.sf);
        thinkList.setAdapter(thinkListAdapter);

        refreshItems();
    }


    /**
     * Each call builds a fresh adapter from current preferences and ChargeMonitor state, replaces
     * the adapter on the list with id sj, and then re-applies the overcharge container's
     * visibility.
     */
    private void refreshItems() {
        ThinkListAdapter thinkListAdapter = new ThinkListAdapter();

        ToggleItem toggleItem = new ToggleItem(this, 2, getString(R.string.rz), ChargeMonitorPrefs.isChargeReportEnabled(ChargeMonitor.getInstance(this).context));
        toggleItem.setToggleButtonClickListener(this.mToggleListener);
        thinkListAdapter.addItem(toggleItem);

        ClickableItem clickableItem = new ClickableItem(this, 3, getString(R.string.tn));

        clickableItem.setComment(ChargeMonitor.getInstance(this).getRingtoneTitle());

        clickableItem.setThinkItemClickListener(itemClickListener);
        thinkListAdapter.addItem(clickableItem);

        toggleItem = new ToggleItem(this, 4, getString(R.string.a2d), ChargeMonitorPrefs.isOverchargeAlertEnabled(ChargeMonitor.getInstance(this).context));
        toggleItem.setToggleButtonClickListener(this.mToggleListener);
        thinkListAdapter.addItem(toggleItem);

        clickableItem = new ClickableItem(this, 5, getString(R.string.ki));
        clickableItem.setThinkItemClickListener(itemClickListener);
        clickableItem.setComment(getQuietTimeText());
        thinkListAdapter.addItem(clickableItem);

        ThinkList thinkList = findViewById(R.id.sj);
        thinkList.setAdapter(thinkListAdapter);

        updateOverchargeVisibility();
    }

    /**
     * The container with id mi is hidden while the stored monitor flag is on and shown while it is
     * off.
     */
    private void updateOverchargeVisibility() {
        View overchargeContainer = findViewById(R.id.mi);

        if (ChargeMonitorPrefs.isChargeMonitorEnabled(ChargeMonitor.getInstance(this).context)) {
            overchargeContainer.setVisibility(View.GONE);
        } else {
            overchargeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start and end are stored as milliseconds since midnight. Hours are the integer division by
     * 3600000, and minutes are the remainder divided by 60000, padded to two digits. For example,
     * 81000000 ms gives 22 with remainder 1800000, which gives 30, so "22:30". Hours are not
     * padded, so 25500000 ms reads "7:05".
     */
    private String getQuietTimeText() {
        long startTime = ChargeMonitorPrefs.getQuietStartTime(this);
        long endTime = ChargeMonitorPrefs.getQuietEndTime(this);
        StringBuilder sb = new StringBuilder();

        sb.append(startTime / (3600 * 1000L)).append(":").append(String.format(Locale.getDefault(), "%02d", (startTime % (3600 * 1000L)) / (60 * 1000L))).append(" - ").append(endTime / (3600 * 1000L)).append(":").append(String.format(Locale.getDefault(), "%02d", (endTime % (3600 * 1000L)) / (60 * 1000L)));

        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 (the ringtone picker) with RESULT_OK and non-null data is handled.
        // ChooseRingtoneActivity returns RESULT_OK only after a row was tapped, so leaving it
        // without a tap stores nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    final Uri uri = intent.getData();
                    if (uri == null) {
                        return;
                    }
                    // Saving is left to the presenter, and the list is redrawn when reload is
                    // called, not here.
                    presenterDelegate.getPresenter().saveRingtoneUri(uri);
                }
            }
        }
    }

    /**
     * Dialog offering to turn on the overcharge alert; its negative button has no listener and
     * only closes it.
     */
    public static final class PromptEnableOverchargeDialog extends BaseDialogFragment<ChargeMonitorSettingActivity> {

        public static PromptEnableOverchargeDialog newInstance() {
            return new PromptEnableOverchargeDialog();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Builder builder = new Builder(getActivity()).setTitle(R.string.rz);
            builder.messageResId = R.string.qj;
            return builder.setPositiveButton(R.string.l2, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Confirming turns on the overcharge alert and redraws the list, so toggle 4
                    // shows as on.
                    ChargeMonitor.getInstance(PromptEnableOverchargeDialog.this.getActivity()).setOverchargeAlertEnabled(true);
                    ((ChargeMonitorSettingActivity) PromptEnableOverchargeDialog.this.getActivity()).refreshItems();
                }
            }).setNegativeButton(R.string.co, (DialogInterface.OnClickListener) null).create();
        }
    }

    public static final class TimeRangePickerDialog extends BaseDialogFragment<ChargeMonitorSettingActivity> {

        public static TimeRangePickerDialog newInstance() {
            TimeRangePickerDialog dialogFragment = new TimeRangePickerDialog();
            return dialogFragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final View contentView = View.inflate(getActivity(), R.layout.de, null);

            // Labels "00" to "59" for the minute wheels; the 60 entries match the 0 to 59 range,
            // one per value.
            String[] minArray = new String[60];
            for (int i = 0; i < minArray.length; i++) {
                minArray[i] = String.format(Locale.getDefault(), "%02d", i);
            }

            final NumberPicker startHour = contentView.findViewById(R.id.ma);
            // Wrapping is off on all four wheels, so scrolling stops at 0 and at the maximum
            // instead of cycling.
            startHour.setWrapSelectorWheel(false);
            startHour.setMaxValue(23);
            startHour.setMinValue(0);

            final NumberPicker startMinute = contentView.findViewById(R.id.mb);
            startMinute.setWrapSelectorWheel(false);
            startMinute.setMaxValue(59);
            startMinute.setMinValue(0);
            startMinute.setDisplayedValues(minArray);

            final NumberPicker endHour = contentView.findViewById(R.id.mc);
            endHour.setWrapSelectorWheel(false);
            endHour.setMaxValue(23);
            endHour.setMinValue(0);

            final NumberPicker endMinute = contentView.findViewById(R.id.md);
            endMinute.setWrapSelectorWheel(false);
            endMinute.setMaxValue(59);
            endMinute.setMinValue(0);
            endMinute.setDisplayedValues(minArray);

            long startTime = ChargeMonitorPrefs.getQuietStartTime(this.getActivity());
            long endTime = ChargeMonitorPrefs.getQuietEndTime(this.getActivity());

            // The stored times are split into wheel values the same way getQuietTimeText splits
            // them for display.
            startHour.setValue((int) (startTime / (3600 * 1000L)));
            startMinute.setValue((int) ((startTime % (3600 * 1000L)) / (60 * 1000L)));

            endHour.setValue((int) (endTime / (3600 * 1000L)));
            endMinute.setValue((int) ((endTime % (3600 * 1000L)) / (60 * 1000L)));

            Builder builder = new Builder(this.getContext()).setTitle(R.string.ki);
            builder.customView = contentView;
            return builder.setPositiveButton(R.string.rs, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    int startHours = startHour.getValue();
                    int startMinutes = startMinute.getValue();
                    int endHours = endHour.getValue();
                    int endMinutes = endMinute.getValue();
                    // Each end point is rebuilt as hours times 3600000 plus minutes times 60000
                    // ms, e.g. 7 h 5 min gives 25200000 + 300000 = 25500000. Start is not checked
                    // against end, so a range such as 22:00 - 07:00 is stored as picked.
                    ChargeMonitorPrefs.setQuietStartTime(TimeRangePickerDialog.this.getActivity(), startHours * (3600 * 1000L) + startMinutes * (60 * 1000L));
                    ChargeMonitorPrefs.setQuietEndTime(TimeRangePickerDialog.this.getActivity(), endHours * (3600 * 1000L) + endMinutes * (60 * 1000L));
                    ((ChargeMonitorSettingActivity) TimeRangePickerDialog.this.getActivity()).refreshItems();
                }
            }).setNegativeButton(R.string.co, (DialogInterface.OnClickListener) null).create();
        }
    }

    /**
     * Entry point of the view contract that redraws the lower list from current state.
     */
    @Override
    public final void reload() {
        refreshItems();
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
