/*
 * Offers to turn on auto boost and the charge monitor with checkboxes, and records that the offer
 * was shown. onCreate reads which features are available and hides each feature's row when it is
 * unavailable or was offered before. It wires the start button, the close button and a clickable
 * root-check link, each of which logs an "enable_features" event. The start button enables each
 * checked feature that is not already on. The overridden finish marks the prompt as shown for
 * every available feature, however the screen closes, and the back key does nothing.
 */
package com.alsato.boost.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.autoboost.core.AutoBoostManager;
import com.alsato.boost.chargemonitor.battery.ChargeMonitor;
import com.alsato.boost.chargemonitor.battery.ChargeMonitorPrefs;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.BoostSettings;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.track.AnalyticsTracker;
import com.welvelix.common.util.NetworkUtils;

public class EnableFeaturesActivity extends FinishOnStopActivity {

    /**
     * The availability flags are read once in onCreate. finish uses them to decide which prompts
     * to mark as shown.
     */
    boolean chargeMonitorEnabled = false;
    private boolean autoBoostEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.be);

        chargeMonitorEnabled = BoostSettings.isChargeMonitorAvailable(this);
        autoBoostEnabled = BoostSettings.isAutoBoostAvailable(this);

        Button startButton = findViewById(R.id.c3);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox autoBoostCheckBox = findViewById(R.id.c_);
                CheckBox chargeMonitorCheckBox = findViewById(R.id.ca);

                // Auto boost is enabled only when its box is checked and it is not already on.
                if (autoBoostCheckBox.isChecked()) {
                    boolean isAutoBoostEnable = AutoBoostController.isAutoBoostEnabled(
                            AutoBoostManager.getInstance(getApplicationContext()).context);
                    if (!isAutoBoostEnable) {
                        AutoBoostManager.getInstance(getApplicationContext()).enableAutoBoost();
                    }
                }

                // The charge monitor needs both availability and a checked box before it is
                // enabled, and then only if it is currently off.
                if (chargeMonitorEnabled && chargeMonitorCheckBox.isChecked()) {
                    boolean chargeMonitorEnable =
                            ChargeMonitorPrefs.isChargeMonitorEnabled(ChargeMonitor.getInstance(getApplicationContext()).context);
                    if (!chargeMonitorEnable) {
                        ChargeMonitor.getInstance(getApplicationContext()).enableChargeMonitor();
                    }
                }

                // This goes through the overridden finish, so the shown flags are written before
                // the event is sent.
                finish();
                AnalyticsTracker.getInstance().sendEvent("enable_features",
                        new AnalyticsTracker.EventParams().add("result", "StartToUse").params);
            }
        });

        ImageView closeButton = findViewById(R.id.hb);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                AnalyticsTracker.getInstance().sendEvent("enable_features",
                        new AnalyticsTracker.EventParams().add("result", "Close").params);
            }
        });

        TextView rootDesTextView = findViewById(R.id.te);
        String rootDesText = getString(R.string.fg);
        int color = ContextCompat.getColor(this, R.color.df);
        // The span's URL text is never opened; the overridden onClick starts CheckRootActivity
        // instead.
        NetworkUtils.setClickableText(rootDesTextView, rootDesText, color, new URLSpan("rootCheck") {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(EnableFeaturesActivity.this, CheckRootActivity.class);
                startActivity(intent);
                AnalyticsTracker.getInstance().sendEvent("enable_features",
                        new AnalyticsTracker.EventParams().add("result", "Root").params);
            }
        });

        // A row stays visible only when its feature is available and its prompt has not been
        // shown. For example, if the charge monitor is available but was already offered, its row
        // is hidden.
        if (!chargeMonitorEnabled || AppPrefs.hasShownChargeMonitorPrompt(this)) {
            View piaChargeMonitor = findViewById(R.id.nq);
            piaChargeMonitor.setVisibility(View.GONE);
        }

        if (!autoBoostEnabled || AppPrefs.hasShownAutoBoostPrompt(this)) {
            View piaAutoBoost = findViewById(R.id.np);
            piaAutoBoost.setVisibility(View.GONE);
        }
    }

    /**
     * Because back is ignored, the start and close buttons and the root link are the only ways to
     * leave this screen.
     */
    @Override
    public void onBackPressed() {
        // The back key is ignored on this screen.
    }

    @Override
    public void finish() {
        // Only available features are marked as shown, so an unavailable feature can still be
        // offered on a later visit.
        if (autoBoostEnabled) {
            AppPrefs.setHasShownAutoBoostPrompt(this, true);
        }

        if (chargeMonitorEnabled) {
            AppPrefs.setHasShownChargeMonitorPrompt(this, true);
        }

        super.finish();
    }
}
