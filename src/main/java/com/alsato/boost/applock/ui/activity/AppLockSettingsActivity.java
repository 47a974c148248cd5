/*
 * Shows a list of three items: a switch for app lock that starts at the stored state, and two
 * entries that open the screens for a new pattern or a new PIN. The two entries share one click
 * listener and are told apart by the item id passed to it, while the switch has its own listener
 * that hands the new state to AppLockController. The back button in the title bar closes the
 * screen.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.config.AppLockConfig;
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
 * App lock settings: the lock switch and the unlock secret.
 */
public class AppLockSettingsActivity extends BaseActivity {
    /**
     * Item ids; they only need to differ so the shared listener can tell the rows apart.
     */
    private static final int ITEM_ENABLED = 1;
    private static final int ITEM_CHANGE_PATTERN = 2;
    private static final int ITEM_USE_PIN = 3;

    private final ThinkListItem.ThinkItemClickListener itemClickListener = new ThinkListItem.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int position, int id) {
            if (id == ITEM_CHANGE_PATTERN) {
                startActivity(new Intent(AppLockSettingsActivity.this, ChooseLockPatternActivity.class));
            } else if (id == ITEM_USE_PIN) {
                startActivity(new Intent(AppLockSettingsActivity.this, ChooseLockPinActivity.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.ug)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();
        List<ThinkListItem> items = new ArrayList<>();
        // The initial state is read once here; changes made elsewhere while the screen is open are
        // not shown until it is recreated.
        ToggleItem enabledItem = new ToggleItem(this, ITEM_ENABLED, getString(R.string.applock_lock_enabled), AppLockConfig.isEnabled(this));
        enabledItem.setToggleButtonClickListener(new ToggleItem.ToggleButtonClickListener() {
            @Override
            public boolean onToggleButtonClicked(int id, boolean isOn) {
                // Answers true for every id and state, with no check before the switch moves.
                return true;
            }

            @Override
            public void onToggleButtonSwitched(int id, boolean isOn) {
                AppLockController controller = AppLockController.getInstance(AppLockSettingsActivity.this);
                // setEnabled comes before notifyStateChanged, so the notice goes out after the new
                // state is handed over.
                controller.setEnabled(isOn);
                controller.notifyStateChanged();
            }
        });
        items.add(enabledItem);
        ClickableItem patternItem = new ClickableItem(this, ITEM_CHANGE_PATTERN, getString(R.string.applock_change_pattern));
        patternItem.setThinkItemClickListener(itemClickListener);
        items.add(patternItem);
        ClickableItem pinItem = new ClickableItem(this, ITEM_USE_PIN, getString(R.string.applock_use_pin));
        pinItem.setThinkItemClickListener(itemClickListener);
        items.add(pinItem);
        ((ThinkList) findViewById(R.id.sh)).setAdapter(new ThinkListAdapter(items));
    }
}
