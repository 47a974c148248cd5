/*
 * Settings screen with two rows in the shared title-bar-and-list layout. A toggle reads and writes
 * the realtime protection flag in AvEngineSettings, which AntivirusSyncReceiver checks on each
 * added package. A clickable row opens AntivirusIgnoreListActivity.
 */
package com.alsato.boost.antivirus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.common.avengine.core.AvEngineSettings;
import com.welvelix.common.ui.activity.BaseActivity;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Antivirus settings: realtime protection and the ignore list.
 */
public class AntivirusSettingsActivity extends BaseActivity {
    /**
     * Row ids that are passed back to the click and toggle callbacks.
     */
    private static final int ITEM_REALTIME_PROTECTION = 1;
    private static final int ITEM_IGNORE_LIST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.antivirus_settings)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();
        List<ThinkListItem> items = new ArrayList<>();
        // The toggle starts from the currently stored setting.
        ToggleItem realtimeItem = new ToggleItem(this, ITEM_REALTIME_PROTECTION, getString(R.string.antivirus_realtime_protection),
                AvEngineSettings.isRealtimeProtectionEnabled(this));
        realtimeItem.setToggleButtonClickListener(new ToggleItem.ToggleButtonClickListener() {
            @Override
            public boolean onToggleButtonClicked(int id, boolean isOn) {
                // Returns true for every click, whatever the id or state. The setting itself is
                // written only in onToggleButtonSwitched below.
                return true;
            }

            @Override
            public void onToggleButtonSwitched(int id, boolean isOn) {
                // The receiver reads this flag on each broadcast, so the change applies from the
                // next installed app onward.
                AvEngineSettings.setRealtimeProtectionEnabled(AntivirusSettingsActivity.this, isOn);
            }
        });
        items.add(realtimeItem);
        ClickableItem ignoreListItem = new ClickableItem(this, ITEM_IGNORE_LIST, getString(R.string.antivirus_ignore_list));
        ignoreListItem.setThinkItemClickListener(new ThinkListItem.ThinkItemClickListener() {
            @Override
            public void onThinkItemClick(int position, int id) {
                // Opens the ignore list screen, where ignored and whitelisted items can be put
                // back.
                startActivity(new Intent(AntivirusSettingsActivity.this, AntivirusIgnoreListActivity.class));
            }
        });
        items.add(ignoreListItem);
        ((ThinkList) findViewById(R.id.sh)).setAdapter(new ThinkListAdapter(items));
    }
}
