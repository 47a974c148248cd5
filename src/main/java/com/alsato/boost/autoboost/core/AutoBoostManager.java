/*
 * One instance per process, holding the application context; turns auto boost on and decides at
 * each unlock whether a scan is due. onUserPresent compares the time since the last scan with the
 * interval from AutoBoostController, stamps the new time and runs an AutoBoostScanTask. That
 * task's listener opens SuggestBoostActivity only when the scan found running apps.
 */
package com.alsato.boost.autoboost.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.autoboost.business.AutoBoostController;
import com.alsato.boost.autoboost.business.task.AutoBoostScanTask;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.TaskExecutor;

import java.util.List;

/**
 * Auto boost, one per process.
 */
public class AutoBoostManager {
    /**
     * Only the application context is kept, never an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static AutoBoostManager instance;

    public Context context;

    private AutoBoostManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so concurrent callers cannot create two instances; the first caller's context
     * is the one kept.
     */
    public static synchronized AutoBoostManager getInstance(Context context) {
        if (instance == null) {
            instance = new AutoBoostManager(context);
        }
        return instance;
    }

    public void enableAutoBoost() {
        AutoBoostController.setAutoBoostEnabled(context, true);
    }

    /**
     * After an unlock, while auto boost is on and at most once per auto boost interval: scans the
     * running apps and prompts a boost when there are any.
     */
    public void onUserPresent() {
        long now = System.currentTimeMillis();
        // Due only when the elapsed time reaches the interval: the stored time starts at 0, so the
        // first unlock is due, and with the 1,800,000 ms default an unlock 1,200,000 ms after the
        // last scan returns here.
        if (!AutoBoostController.isAutoBoostEnabled(context)
                || now - AutoBoostController.getLastAutoBoostTime(context) < AutoBoostController.getAutoBoostInterval(context)) {
            return;
        }
        // Stamped before the scan starts, so a scan that finds nothing still counts toward the
        // interval.
        AutoBoostController.setLastAutoBoostTime(context, now);
        AutoBoostScanTask scanTask = new AutoBoostScanTask(context);
        scanTask.scanListener = new AutoBoostScanTask.ScanListener() {
            @Override
            public void onScanStart() {
            }

            @Override
            public void onScanComplete(long memoryToFree, boolean isAppMode, List<RunningApp> apps) {
                // An empty result prompts nothing.
                if (!apps.isEmpty()) {
                    SuggestBoostActivity.launch(context, memoryToFree, isAppMode, apps);
                }
            }
        };
        TaskExecutor.execute(scanTask, new Void[0]);
    }
}
