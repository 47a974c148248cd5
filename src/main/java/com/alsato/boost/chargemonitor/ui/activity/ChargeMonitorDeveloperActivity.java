/*
 * Developer screen that shows four charge-monitor settings as a clickable list and changes them in
 * place for testing. populateList reads each value from ChargeMonitorPrefs (or the live battery
 * percent) and builds items whose ids 1 to 4 are the cases the shared click listener switches on.
 * Each click writes a new preference value and then redraws the list, either half a second later
 * through a Handler or, for the battery percent, when the picker dialog's positive button calls
 * populateList directly.
 */
package com.alsato.boost.chargemonitor.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.NumberPicker;

import com.alsato.boost.R;
import com.alsato.boost.chargemonitor.battery.BatteryStatusHelper;
import com.alsato.boost.chargemonitor.battery.ChargeMonitor;
import com.alsato.boost.chargemonitor.battery.ChargeMonitorPrefs;
import com.alsato.boost.common.ui.CommonUtils;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChargeMonitorDeveloperActivity extends FinishOnStopActivity {


    /**
     * One listener serves all four items. The itemId argument is the id given to each
     * ClickableItem in populateList, and ids other than 1 to 4 fall through with no effect.
     */
    private ThinkListItem.ThinkItemClickListener mItemClickListener = new ThinkListItem.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int position, final int itemId) {
            switch (itemId) {
                case 1: {
                    // Toggles between two report intervals. Any value of 300000 ms or more becomes
                    // 5000 ms, and anything lower becomes 300000 ms, so 5 s goes to 5 min and a
                    // stored 10 min drops to 5 s.
                    if (ChargeMonitorPrefs.getChargeReportInterval(getApplicationContext()) >= 300 * 1000L) {
                        ChargeMonitorPrefs.setChargeReportInterval(getApplicationContext(), 5 * 1000L);
                    } else {
                        ChargeMonitorPrefs.setChargeReportInterval(getApplicationContext(), 300 * 1000L);
                    }
                    // Handler() binds to the looper of the calling thread, which is the UI thread
                    // for this click, so populateList runs there about 500 ms later and shows the
                    // new value.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            populateList();
                        }
                    }, 500);
                    break;
                }
                case 2: {
                    // Same two-way toggle with a 60000 ms threshold: 5 s becomes 1 min, and 1 min
                    // or more becomes 5 s.
                    if (ChargeMonitorPrefs.getChargeMonitorInterval(getApplicationContext()) >= 60 * 1000L) {
                        ChargeMonitorPrefs.setChargeMonitorInterval(getApplicationContext(), 5 * 1000L);
                    } else {
                        ChargeMonitorPrefs.setChargeMonitorInterval(getApplicationContext(), 60 * 1000L);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            populateList();
                        }
                    }, 500);
                    // After the new interval is stored, the monitor's speed sampler is reset and
                    // then started, in that order.
                    ChargeMonitor chargeMonitor = ChargeMonitor.getInstance(getApplicationContext());
                    chargeMonitor.speedSampler.reset();
                    chargeMonitor.speedSampler.start();
                    break;
                }
                case 3: {
                    // Storing 0 makes populateList skip the date text, because it only formats
                    // times greater than 0, so the item shows no value.
                    ChargeMonitorPrefs.setLastOverchargeAlertTime(getApplicationContext(), 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            populateList();
                        }
                    }, 500);
                    break;
                }
                case 4: {
                    PercentPickerDialog.newInstance().showSafely(ChargeMonitorDeveloperActivity.this, "ChoosePercentDialogFragment");
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aw);

        TitleBar titleBar = findViewById(R.id.sa);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.cy).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }).apply();

        populateList();
    }

    /**
     * Rebuilds the whole list and installs a new adapter on each call instead of updating items,
     * so every call re-reads all four values.
     */
    private void populateList() {
        List<ThinkListItem> thinkListItems = new ArrayList<>();

        ClickableItem clickableItem;

        clickableItem = new ClickableItem(this, 1, "Show Charge Report Interval");
        clickableItem.setValue(CommonUtils.formatDuration(ChargeMonitorPrefs.getChargeReportInterval(this)));
        clickableItem.setThinkItemClickListener(mItemClickListener);
        thinkListItems.add(clickableItem);

        clickableItem = new ClickableItem(this, 2, "Charge Monitor Interval");
        clickableItem.setValue(CommonUtils.formatDuration(ChargeMonitorPrefs.getChargeMonitorInterval(this)));
        clickableItem.setThinkItemClickListener(mItemClickListener);
        thinkListItems.add(clickableItem);

        clickableItem = new ClickableItem(this, 3, "Clear Last Overcharge Alert Time");
        long overchargeAlertTime = ChargeMonitorPrefs.getLastOverchargeAlertTime(this);
        // A stored time of 0 or less leaves the value empty. Otherwise it is shown in the locale's
        // date format followed by its time format, joined by one space.
        if (overchargeAlertTime > 0) {
            Date overChargeDate = new Date(overchargeAlertTime);
            StringBuilder v = new StringBuilder();
            v.append(DateFormat.getDateFormat(this).format(overChargeDate)).append(" ").append(DateFormat.getTimeFormat(this).format(overChargeDate));
            clickableItem.setValue(v.toString());
        }
        clickableItem.setThinkItemClickListener(mItemClickListener);
        thinkListItems.add(clickableItem);

        clickableItem = new ClickableItem(this, 4, "Battery Percent");
        int fakePercent = ChargeMonitorPrefs.getFakeBatteryPercent(this);
        // A negative fake percent means none is set, so the real percent from BatteryStatusHelper
        // is shown. A value of 0 or more is shown with a "[Fake]" prefix, e.g. "[Fake] 15%".
        if (fakePercent < 0) {
            clickableItem.setValue(BatteryStatusHelper.getBatteryPercent(this) + "%");
        } else {
            clickableItem.setValue("[Fake] " + fakePercent + "%");
        }
        clickableItem.setThinkItemClickListener(mItemClickListener);
        thinkListItems.add(clickableItem);

        ThinkList mThinkList = findViewById(R.id.sh);
        mThinkList.setAdapter(new ThinkListAdapter(thinkListItems));

    }

    /**
     * Dialog whose NumberPicker chooses a fake battery percent and stores it through
     * ChargeMonitorPrefs. getActivity must be a ChargeMonitorDeveloperActivity, because the
     * positive button casts to it to redraw the list.
     */
    public static final class PercentPickerDialog extends BaseDialogFragment<ChargeMonitorDeveloperActivity> {

        public static PercentPickerDialog newInstance() {
            return new PercentPickerDialog();
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View contentView = View.inflate(getActivity(), R.layout.d_, null);

            final NumberPicker picker = contentView.findViewById(R.id.me);
            // The range runs one past 100, so the extra top value, 101, is the choice that clears
            // the fake percent and is stored as -1.
            picker.setMaxValue(101);
            picker.setMinValue(0);
            // The wheel starts at the real battery percent, not at any stored fake value.
            picker.setValue(BatteryStatusHelper.getBatteryPercent(getActivity()));

            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity());
            builder.customView = contentView;
            return builder
                    .setPositiveButton(R.string.tw, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            int value = picker.getValue();
                            // Values above 100 clear the fake percent
                            if (value > 100) {
                                value = -1;
                            }

                            ChargeMonitorPrefs.setFakeBatteryPercent(getActivity(), value);

                            ((ChargeMonitorDeveloperActivity) getActivity()).populateList();
                        }
                    })
                    .setNegativeButton(R.string.co, null)
                    .create();
        }
    }
}
