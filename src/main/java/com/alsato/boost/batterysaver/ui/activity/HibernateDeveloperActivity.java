/*
 * Developer settings screen with one toggle that saves whether the hibernation floating window is
 * hidden; HibernateAppActivity reads the setting before it draws or animates the overlay. The
 * toggle's starting state is read from the saved setting, and each switch writes it back at once.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.batterysaver.business.BatterySaverSettings;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置一些开发者开关
 */
public class HibernateDeveloperActivity extends FinishOnStopActivity {

    private final ToggleItem.ToggleButtonClickListener mToggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int itemId, boolean isChecked) {
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int itemId, boolean isChecked) {
            // Item id 1 matches the id given to the toggle in onCreate; any other id is ignored.
            switch (itemId) {
                case 1:
                    BatterySaverSettings.setFloatWindowHidden(HibernateDeveloperActivity.this, isChecked);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bk);

        TitleBar titleBar = findViewById(R.id.sa);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.z9)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        List<ThinkListItem> thinkListItems = new ArrayList<>();

        // The checked state comes from the saved setting, so the toggle opens showing the current
        // value; the label is a literal string, not a resource.
        ToggleItem toggleItem = new ToggleItem(this, 1, "Hide Floating Window", BatterySaverSettings.isFloatWindowHidden(this));
        toggleItem.setToggleButtonClickListener(mToggleListener);
        thinkListItems.add(toggleItem);

        ThinkList thinkList = findViewById(R.id.sh);
        thinkList.setAdapter(new ThinkListAdapter(thinkListItems));
    }
}
