/*
 * Builds a screen in code, with no layout resource, that holds one checkbox per ad-library switch.
 * The checkboxes sit in a vertical LinearLayout inside a ScrollView. Each checkbox starts from the
 * value AdConfigManager reports for its key and writes every change straight back, so the screen
 * keeps no state of its own.
 */
package com.alsato.boost.ads.ui.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvelix.common.ad.config.AdConfigManager;

/**
 * Developer switches of the ad library: always show, never show, force enable, debug toast and
 * test device.
 */
public class AdsDeveloperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout switches = new LinearLayout(this);
        switches.setOrientation(LinearLayout.VERTICAL);
        // The order of these calls is the order of the checkboxes on screen, from top to bottom.
        addSwitch(switches, "Always Show Ads", AdConfigManager.KEY_ALWAYS_SHOW_AD);
        addSwitch(switches, "Never Show Ads", AdConfigManager.KEY_NEVER_SHOW_AD);
        addSwitch(switches, "Force Enable Ads", AdConfigManager.KEY_AD_FORCE_ENABLED);
        addSwitch(switches, "Show Debug Toast", AdConfigManager.KEY_DEBUG_ENABLED);
        addSwitch(switches, "Is Test Device", AdConfigManager.KEY_TEST_DEVICE);
        // A ScrollView takes a single direct child, so the whole LinearLayout goes in and scrolls
        // once the five rows no longer fit.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(switches);
        setContentView(scrollView);
    }

    private void addSwitch(LinearLayout parent, String title, final String key) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(title);
        // The checkbox gets its initial value before the listener is attached. If the order were
        // reversed, setChecked would fire the listener and write the same value back through
        // setSwitch.
        checkBox.setChecked(AdConfigManager.getInstance().getSwitch(this, key));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The captured key ties this listener to its own switch, and each toggle is saved
                // at once.
                AdConfigManager.getInstance().setSwitch(AdsDeveloperActivity.this, key, isChecked);
            }
        });
        parent.addView(checkBox);
    }
}
