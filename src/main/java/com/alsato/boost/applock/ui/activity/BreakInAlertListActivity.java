/*
 * Shows whether break-in alert is on and offers a button that flips it; the stored preference is
 * the only state, and refresh redraws the text and the button label from it after each change.
 */
package com.alsato.boost.applock.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.applock.config.AppLockConfig;
import com.welvelix.common.ui.activity.BaseActivity;
import com.welvelix.common.ui.view.TitleBar;

/**
 * Break-in alert's switch.
 */
public class BreakInAlertListActivity extends BaseActivity {
    private TextView statusTextView;
    private Button switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_break_in_alert);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.o0)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();
        statusTextView = findViewById(R.id.applock_break_in_text);
        switchButton = findViewById(R.id.applock_break_in_button);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored value; for example off becomes on, and the following refresh
                // shows the on text with the turn-off label.
                AppLockConfig.setBreakInAlertEnabled(BreakInAlertListActivity.this, !AppLockConfig.isBreakInAlertEnabled(BreakInAlertListActivity.this));
                refresh();
            }
        });
        // Run once at start so the labels match the stored state before any click.
        refresh();
    }

    /**
     * Reads the preference again instead of keeping a copy, so the view matches what is stored.
     */
    private void refresh() {
        boolean enabled = AppLockConfig.isBreakInAlertEnabled(this);
        statusTextView.setText(enabled ? R.string.applock_break_in_on : R.string.applock_break_in_off);
        switchButton.setText(enabled ? R.string.applock_turn_off : R.string.applock_enable);
    }
}
