/*
 * Developer screen with one row in the shared title-bar-and-list layout. Tapping the row resets
 * the antivirus state: the last scan time and threat count go to 0, the ignore-list table is
 * emptied, and a toast confirms the reset.
 */
package com.alsato.boost.antivirus.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alsato.boost.R;
import com.alsato.boost.antivirus.config.AntivirusConfig;
import com.alsato.boost.antivirus.core.AntivirusDataHelper;
import com.welvelix.common.ui.activity.BaseActivity;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer screen: forgets the last scan and empties the ignore list.
 */
public class AntivirusDeveloperActivity extends BaseActivity {
    /**
     * This id is passed to ClickableItem and comes back in the click callback. The list holds only
     * this one row.
     */
    private static final int ITEM_RESET = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, "Antivirus")
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();
        List<ThinkListItem> items = new ArrayList<>();
        ClickableItem resetItem = new ClickableItem(this, ITEM_RESET, "Reset antivirus data");
        resetItem.setThinkItemClickListener(new ThinkListItem.ThinkItemClickListener() {
            @Override
            public void onThinkItemClick(int position, int id) {
                // 0 is the value getLastScanTime returns when no scan has been recorded, so the
                // app then acts as if it had never scanned.
                AntivirusConfig.setLastScanTime(AntivirusDeveloperActivity.this, 0);
                AntivirusConfig.setThreatCount(AntivirusDeveloperActivity.this, 0);
                // Runs on the main thread and deletes every row, including whitelist entries.
                AntivirusDataHelper.getInstance(AntivirusDeveloperActivity.this).clear();
                Toast.makeText(AntivirusDeveloperActivity.this, "Cleared!", Toast.LENGTH_SHORT).show();
            }
        });
        items.add(resetItem);
        ((ThinkList) findViewById(R.id.sh)).setAdapter(new ThinkListAdapter(items));
    }
}
