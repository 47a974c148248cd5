/*
 * Shows a one-row debug list built from JunkCleanSettings. The row's comment gives the last clean
 * time, formatted as a date or as "never" when the stored time is 0, and the total bytes cleaned
 * so far. Tapping the row stores 0 as the last clean time and rebuilds the list, so the comment
 * updates at once.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.welvelix.common.ui.activity.BaseActivity;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug page of junk clean: its records, and a reset of the last clean time so that the app
 * offers junk clean again.
 */
public class JunkCleanDeveloperActivity extends BaseActivity {
    /**
     * Id given to the reset row. The click listener receives it but never checks it, because the
     * list holds only this row.
     */
    private static final int ITEM_ID_RESET_LAST_CLEAN_TIME = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.junkclean_developer);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, "Junk Clean")
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).apply();
        setupList();
    }

    private void setupList() {
        List<ThinkListItem> items = new ArrayList<>();
        long lastCleanTime = JunkCleanSettings.getLastCleanTime(this);
        ClickableItem resetItem = new ClickableItem(this, ITEM_ID_RESET_LAST_CLEAN_TIME, "Reset Last Clean Time");
        // A stored time of 0 means no clean has been recorded. Any other value is read as epoch
        // milliseconds and shown in the device's time zone with seconds.
        resetItem.setComment("Last clean: " + (lastCleanTime == 0 ? "never" : DateFormat.format("yyyy-MM-dd HH:mm:ss", lastCleanTime))
                + ", cleaned in all: " + SizeFormatter.formatSize(JunkCleanSettings.getCleanedJunkSize(this)));
        resetItem.setThinkItemClickListener(new ThinkListItem.ThinkItemClickListener() {
            @Override
            public void onThinkItemClick(int position, int id) {
                JunkCleanSettings.setLastCleanTime(JunkCleanDeveloperActivity.this, 0);
                // Rebuilding reads the settings again and sets a new adapter, so right after the
                // reset the comment reads "Last clean: never".
                setupList();
            }
        });
        items.add(resetItem);
        ((ThinkList) findViewById(R.id.sh)).setAdapter(new ThinkListAdapter(items));
    }
}
