/*
 * Charging screen that shows battery percentage, charge time range, charge gained, remaining time
 * and charge health, all read from ChargeMonitor. The views are refreshed in onStart and on each
 * ChargeStatusChangedEvent, which arrives through EventBus while the activity is registered
 * between onStart and onStop. When auto boost is enabled, onStart also runs an AutoBoostScanTask.
 * If that scan finds apps, its listener shows a result panel and sets the boost button to close
 * this screen and open ChargeBoostActivity with those apps.
 */
package com.alsato.boost.chargemonitor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.autoboost.business.task.AutoBoostScanTask;
import com.alsato.boost.chargemonitor.battery.BatteryStatusHelper;
import com.alsato.boost.chargemonitor.battery.ChargeMonitor;
import com.alsato.boost.chargemonitor.battery.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.model.ChargeStatus;
import com.alsato.boost.chargemonitor.ui.view.ChargingBatteryView;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.Logger2;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.ui.view.FlashButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeMonitorActivity extends FinishOnStopActivity {
    private static final Logger2 log = Logger2.createLogger(ChargeMonitorActivity.class);
    private View contentView;
    private TextView alertView;
    private TextView healthView;
    private TextView statusView;
    private TextView infoView;
    private TextView remainingTimeView;
    private View resultPanel;
    private TextView resultText;
    private FlashButton boostButton;
    private AutoBoostScanTask scanTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.av);

        contentView = findViewById(R.id.di);
        alertView = findViewById(R.id.u2);
        healthView = findViewById(R.id.u3);
        statusView = findViewById(R.id.u0);
        infoView = findViewById(R.id.xu);
        remainingTimeView = findViewById(R.id.wc);

        ImageView closeButton = findViewById(R.id.hb);
        ImageView settingButton = findViewById(R.id.j6);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeMonitorActivity.this, ChargeMonitorSettingActivity.class);
                startActivity(intent);
            }
        });

        resultPanel = findViewById(R.id.ym);
        resultPanel.setVisibility(View.GONE);
        resultText = resultPanel.findViewById(R.id.ty);
        boostButton = findViewById(R.id.au);

        int percentage = BatteryStatusHelper.getBatteryPercent(this);
        ChargingBatteryView batteryView = findViewById(R.id.cp);
        batteryView.setBatteryPercentage(percentage);

        // The content is hidden, given the slide-in animation, then shown, so it slides in from
        // the left as the screen opens.
        contentView.setVisibility(View.GONE);
        Animation loadAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        contentView.startAnimation(loadAnimation);
        contentView.setVisibility(View.VISIBLE);

        // These placeholders are replaced when onStart calls updateViews.
        statusView.setText(ChargeMonitor.getInstance(this).getChargeTimeRange());
        remainingTimeView.setText("--");
        infoView.setText("--");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids a second register call, which EventBus rejects, when onStart runs again
        // without a matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        updateViews();

        if (AutoBoostController.isAutoBoostEnabled(this)) {
            // A fresh scan task is made on every start, and onStop cancels and drops it, so at
            // most one scan runs while the screen is visible.
            scanTask = new AutoBoostScanTask(this);
            scanTask.scanListener = scanListener;
            TaskExecutor.execute(scanTask, new Void[0]);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeStatusChanged(ChargeMonitor.ChargeStatusChangedEvent event) {
        // Events that arrive after the base class marks the activity stopped are ignored.
        if (stopped) {
            return;
        }
        updateViews();
    }

    private void updateViews() {
        ChargeMonitor chargeMonitor = ChargeMonitor.getInstance(this);
        statusView.setText(chargeMonitor.getChargeTimeRange());
        infoView.setText(chargeMonitor.getChargeIncreaseText());

        TextView remainingTimeLabel = findViewById(R.id.wb);
        // A negative remaining time shows "--", zero switches the label and shows the elapsed
        // charge duration, and a positive value is in minutes and converted to seconds for
        // formatDuration; for example, 90 becomes 5400 s before the seconds are trimmed.
        int remainingTime = chargeMonitor.getRemainingChargeTime();
        if (remainingTime < 0) {
            remainingTimeLabel.setText(R.string.t_);
            remainingTimeView.setText("--");
        } else if (remainingTime == 0) {
            remainingTimeLabel.setText(R.string.ry);
            remainingTimeView.setText(chargeMonitor.getChargeDuration());
        } else {
            remainingTimeLabel.setText(R.string.t_);
            remainingTimeView.setText(trimSeconds(SizeFormatter.formatDuration(remainingTime * 60)));
        }

        // For a status that is neither healthy nor overheated, the overcharge prompt replaces the
        // percentage text only while the overcharge alert is off; the early return skips the
        // percentage branch.
        int chargeStatus = ChargeMonitor.getInstance(this).getChargeStatus();
        if (chargeStatus == ChargeStatus.STATUS_HEALTHY) {
            healthView.setTextColor(getResources().getColor(R.color.bl));
            healthView.setText(R.string.my);
        } else if (chargeStatus == ChargeStatus.STATUS_OVERHEATED) {
            healthView.setTextColor(getResources().getColor(R.color.bn));
            healthView.setText(R.string.um);
        } else {
            healthView.setTextColor(getResources().getColor(R.color.bm));
            healthView.setText(R.string.ry);
            if (!ChargeMonitorPrefs.isOverchargeAlertEnabled(ChargeMonitor.getInstance(this).context)) {
                showBatteryStatus(true);
                return;
            }
        }
        showBatteryStatus(false);
    }

    /**
     * Drops the last colon segment only when the string has at least two colons; for example,
     * "1:30:00" becomes "1:30", while "30:00" is returned unchanged.
     */
    private static String trimSeconds(String time) {
        if (time.indexOf(':') < time.lastIndexOf(':')) {
            return time.substring(0, time.lastIndexOf(':'));
        }
        return time;
    }

    private void showBatteryStatus(boolean showOverchargeAlert) {
        alertView.setVisibility(View.VISIBLE);

        // Shows the current percentage with a percent sign, for example "85%", as the format
        // argument.
        if (!showOverchargeAlert) {
            int percentage = BatteryStatusHelper.getBatteryPercent(this);
            alertView.setText(getString(R.string.fn, percentage + "%"));
        } else {
            // The whole message becomes one link that opens the settings screen with an extra
            // asking it to prompt for the overcharge alert; LinkMovementMethod is needed so the
            // span receives taps.
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(ChargeMonitorActivity.this, ChargeMonitorSettingActivity.class);
                    intent.putExtra("prompt_enable_overcharge_alert", true);
                    startActivity(intent);
                }
            };
            String message = getString(R.string.kx);
            SpannableString spannableString = new SpannableString(message);
            spannableString.setSpan(span, 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            alertView.setText(spannableString);
            alertView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 扫描可以清理的应用
     */
    private final AutoBoostScanTask.ScanListener scanListener = new AutoBoostScanTask.ScanListener() {
        @Override
        public void onScanStart() {
            log.info("==> onScanStart");
        }

        @Override
        public void onScanComplete(long memoryToFree, boolean isAppMode, List<RunningApp> apps) {
            log.info("==> onScanComplete, memoryToFree: " + memoryToFree + ", isAppMode: " + isAppMode);
            if (apps != null && !apps.isEmpty()) {
                resultText.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.i, apps.size(), apps.size())));
                resultPanel.setVisibility(View.VISIBLE);
                boostButton.setFlashEnabled(true);
                boostButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This screen is finished before ChargeBoostActivity is started with the
                        // scanned apps.
                        finish();
                        ChargeBoostActivity.start(ChargeMonitorActivity.this, apps);
                        AnalyticsTracker.getInstance().sendEvent("click_boost_in_charge_monitor", null);
                    }
                });
            }
        }
    };
}
