/*
 * Developer screen with a single Reset entry that wipes the app lock setup. Clicking it disables
 * and resets the controller and turns the lock off in config. It also clears the security
 * settings, password, question and answer in preferences, then deletes every row of the locked_app
 * table on a background thread.
 */
package com.alsato.boost.applock.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alsato.boost.R;
import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.config.AppLockPreferences;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppLockDeveloperActivity extends BaseAppLockActivity {
    /**
     * Only the item with id 1 is acted on. The settings resets run on the main thread, while the
     * table delete runs on a separate thread.
     */
    private final ThinkListItem.ThinkItemClickListener itemClickListener = new ThinkListItem.ThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int position, int id) {
            if (id == 1) {
                AppLockController.getInstance(AppLockDeveloperActivity.this).setEnabled(false);
                AppLockController.getInstance(AppLockDeveloperActivity.this).reset();
                AppLockConfig.setAppLockEnabled(AppLockDeveloperActivity.this, false);
                AppLockPreferences instance = AppLockPreferences.getInstance(AppLockDeveloperActivity.this);
                instance.setSecurityEnabled(false);
                // Lock mode is set back to 1, while the password, question and answer are cleared
                // with null.
                instance.setLockMode(1);
                instance.setPassword(null);
                instance.setSecurityQuestion(null);
                instance.setSecurityAnswer(null, null);
                // Clear the locked apps table off the main thread
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        AppLockController controller = AppLockController.getInstance(AppLockDeveloperActivity.this);
                        // A null where-clause deletes every row, and delete returns how many went.
                        // The config change with code 4 is sent only when at least one row was
                        // removed, so an already empty table triggers nothing.
                        if (controller.lockedAppDao.dbHelper.getWritableDatabase().delete("locked_app", null, null) > 0) {
                            ConfigChangeController.notifyConfigChanged(controller.context, 4);
                        }
                    }
                }).start();
                // The toast shows immediately, possibly before the background delete has finished.
                Toast.makeText(AppLockDeveloperActivity.this, "Cleared!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ac);
        TitleBar titleBar = findViewById(R.id.sa);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.z6).setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppLockDeveloperActivity.this.finish();
            }
        }).apply();
        // The id 1 given here is the value the click listener checks for.
        ClickableItem clickableItem = new ClickableItem(this, 1, "Reset");
        clickableItem.setThinkItemClickListener(this.itemClickListener);
        List<ThinkListItem> items = new ArrayList<>();
        items.add(clickableItem);
        ((ThinkList) findViewById(R.id.sh)).setAdapter(new ThinkListAdapter(items));
    }
}
