/*
 * Runs one boost pass through PhoneBoostController. The background step scans the running apps,
 * boosts them all, and packs the freed bytes and the app count into a two-element long array,
 * which onPostRun unpacks for the callback. The optional callback is told when the task begins and
 * when it ends.
 */
package com.alsato.boost.shortcutboost.shortcut;

import android.content.Context;

import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.Logger2;
import com.welvelix.common.task.ManagedAsyncTask;

import java.util.List;

/**
 * The one-tap boost: kills the background processes of the running user apps and reports the
 * memory they used and how many apps were boosted.
 */
public class ShortcutCleanTask extends ManagedAsyncTask<Void, Void, long[]> {
    private static final Logger2 log = Logger2.createLogger(ShortcutCleanTask.class);

    private final Context context;
    public CleanCallback callback;

    public ShortcutCleanTask(Context context) {
        // Keeps the application context so the task doesn't hold on to the caller's context.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onPreRun() {
        if (callback != null) {
            callback.onCleanStart();
        }
    }

    @Override
    protected long[] runInBackground(Void... params) {
        PhoneBoostController controller = PhoneBoostController.getInstance(context);
        List<RunningApp> apps = controller.scanRunningApps();
        long cleanedBytes = controller.boostApps(apps);
        // Index 0 holds the bytes and index 1 the app count, as onPostRun reads them.
        return new long[]{cleanedBytes, apps.size()};
    }

    @Override
    protected void onPostRun(long[] result) {
        log.info("Cleaned " + result[1] + " apps, " + result[0] + " bytes");
        if (callback != null) {
            // Any scanned app counts as cleaned, even when no bytes were freed; the count is cast
            // back to int for the callback.
            callback.onCleanComplete(result[1] > 0, result[0], (int) result[1]);
        }
    }

    public interface CleanCallback {
        void onCleanStart();

        void onCleanComplete(boolean hasCleaned, long cleanedBytes, int count);
    }
}
