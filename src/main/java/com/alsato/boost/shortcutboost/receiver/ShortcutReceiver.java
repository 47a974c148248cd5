/*
 * When the launcher's pin callback arrives, records in AppPrefs that a shortcut was tried and
 * shows a short confirmation toast.
 */
package com.alsato.boost.shortcutboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.welvelix.common.Logger2;

/**
 * The launcher calls this once it has pinned a shortcut that ShortcutCreator asked for.
 */
public class ShortcutReceiver extends BroadcastReceiver {
    private static final Logger2 log = Logger2.createLogger(ShortcutReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.info("Shortcut pinned");
        AppPrefs.setHasTriedToAddShortcut(context);
        Toast.makeText(context, R.string.shortcutboost_added, Toast.LENGTH_SHORT).show();
    }
}
