/*
 * Developer screen that lists the current auto-boost interval and a toggle for a debug override of
 * it. Turning the toggle off stores -1 through AutoBoostController, and turning it on opens a
 * dialog that stores the entered seconds as milliseconds. After each change loadItems rebuilds the
 * list from AutoBoostController, so the toggle's state always reflects the stored override rather
 * than the click itself.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.thinklist.ValueItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is only used to test Auto Boost Parameters.
 */
public class AutoBoostDeveloperActivity extends FinishOnStopActivity {
    /**
     * Handles the debug toggle only; any other position gets the default result of true and no
     * action on switch.
     */
    private final ToggleItem.ToggleButtonClickListener intervalToggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public final boolean onToggleButtonClicked(int position, boolean isOn) {
            // Position 1 is the id given to the debug ToggleItem in loadItems.
            if (position == 1) {
                boolean isDebugIntervalOff = !isOn;
                // A click reported with isOn false opens the interval dialog and returns false
                // instead of true; the toggle then shows on only once the dialog saves a positive
                // value and loadItems runs.
                if (isDebugIntervalOff) {
                    AutoBoostDeveloperActivity.ChangeAutoBoostIntervalDialogFragment.newInstance()
                            .showSafely(AutoBoostDeveloperActivity.this, "ChangeAutoBoostIntervalDialogFragment");
                    return false;
                }
            }
            return true;
        }

        @Override
        public final void onToggleButtonSwitched(int position, boolean isOn) {
            if (position == 1) {
                if (!isOn) {
                    // Turn off the interval debug
                    AutoBoostController.setDebugAutoBoostInterval(AutoBoostDeveloperActivity.this, -1);
                    AutoBoostDeveloperActivity.this.loadItems();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.c_);

        TitleBar titleBar = this.findViewById(R.id.sa);
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;

        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(titleMode, "Auto Boost");
        configure.setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoBoostDeveloperActivity.this.finish();
            }
        });
        configure.apply();

        this.loadItems();
    }

    /**
     * Builds a new adapter on every call and replaces the list's adapter, which is how each change
     * shows up on screen.
     */
    private void loadItems() {
        List items = new ArrayList();

        // Integer division shows whole seconds, so an interval of 90500 ms reads "90s".
        ValueItem intervalValueItem = new ValueItem(this, "Auto Boost Interval", AutoBoostController.getAutoBoostInterval(this) / 1000 + "s");
        items.add(intervalValueItem);

        long debugAutoBoostInterval = AutoBoostController.getDebugAutoBoostInterval(this);
        // The toggle is on only for a positive debug interval, which is also then shown in seconds
        // as its comment.
        ToggleItem intervalDebugToggleItem = new ToggleItem(this, 1, "Debug Auto Boost Interval", debugAutoBoostInterval > 0);
        if (debugAutoBoostInterval > 0) {
            intervalDebugToggleItem.setComment(debugAutoBoostInterval / 1000 + "s");
        }
        intervalDebugToggleItem.setToggleButtonClickListener(this.intervalToggleListener);
        items.add(intervalDebugToggleItem);

        ThinkListAdapter thinkListAdapter = new ThinkListAdapter(items);
        ThinkList thinkList = this.findViewById(R.id.sh);
        thinkList.setAdapter(thinkListAdapter);
    }

    /**
     * Asks for a debug interval in seconds and saves it only when the text parses as a whole
     * number.
     */
    public static final class ChangeAutoBoostIntervalDialogFragment extends BaseDialogFragment<AutoBoostDeveloperActivity> {
        private MaterialEditText intervalEditText;

        public static ChangeAutoBoostIntervalDialogFragment newInstance() {
            return new ChangeAutoBoostIntervalDialogFragment();
        }

        /**
         * The positive button's listener is replaced after the dialog is shown, because
         * AlertDialog closes itself on a button press by default; this way invalid input can shake
         * the field while the dialog stays open.
         */
        @Override
        public final void onResume() {
            super.onResume();
            ((AlertDialog) this.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoBoostDeveloperActivity activity = (AutoBoostDeveloperActivity) ChangeAutoBoostIntervalDialogFragment.this.getActivity();

                    String intervalText = ChangeAutoBoostIntervalDialogFragment.this.intervalEditText.getText().toString();
                    // Empty input shakes the field and leaves the dialog open.
                    if (TextUtils.isEmpty(intervalText)) {
                        Animation shake = AnimationUtils.loadAnimation(activity, R.anim.a6);
                        ChangeAutoBoostIntervalDialogFragment.this.intervalEditText.startAnimation(shake);
                    } else {
                        long intervalSeconds;
                        try {
                            // The input type allows a decimal point, so text like "1.5" reaches
                            // this parse, fails, and is rejected with the same shake.
                            intervalSeconds = Long.parseLong(intervalText.trim());
                        } catch (NumberFormatException e) {
                            // Reject input that is not a whole number of seconds
                            Animation shake = AnimationUtils.loadAnimation(activity, R.anim.a6);
                            ChangeAutoBoostIntervalDialogFragment.this.intervalEditText.startAnimation(shake);
                            return;
                        }
                        // Seconds become milliseconds, so 30 is stored as 30000. An entry of 0 is
                        // stored as 0, and loadItems then shows the toggle off.
                        AutoBoostController.setDebugAutoBoostInterval(activity, intervalSeconds * 1000);
                        activity.loadItems();
                        ChangeAutoBoostIntervalDialogFragment.this.dismiss();
                    }
                }
            });
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a context no edit field can be built, so a fallback dialog is returned
            // instead.
            if (this.getContext() == null) {
                return this.createFallbackDialog();
            }

            this.intervalEditText = new MaterialEditText(this.getContext());
            this.intervalEditText.setMetTextColor(ContextCompat.getColor(this.getContext(), R.color.gl));
            this.intervalEditText.setFloatingLabel(2);
            this.intervalEditText.setHint("Interval seconds");
            this.intervalEditText.setFloatingLabelText(null);
            // The numeric keyboard also offers a decimal point, which the parse in onResume then
            // rejects.
            this.intervalEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            this.intervalEditText.setSingleLine(true);
            LinearLayout.LayoutParams editTextLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            editTextLp.setMargins(
                    this.getResources().getDimensionPixelSize(R.dimen.h8),
                    this.getResources().getDimensionPixelSize(R.dimen.h9),
                    this.getResources().getDimensionPixelSize(R.dimen.h8),
                    this.getResources().getDimensionPixelSize(R.dimen.h9));
            this.intervalEditText.setLayoutParams(editTextLp);

            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(this.getActivity());
            builder.title = "Debug Auto Boost Interval";
            builder.customView = this.intervalEditText;
            return builder
                    .setPositiveButton(R.string.rs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
        }
    }
}
