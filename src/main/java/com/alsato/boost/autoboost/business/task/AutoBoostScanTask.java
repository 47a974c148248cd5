package com.alsato.boost.autoboost.business.task;

import android.content.Context;
import android.os.Build;

import com.alsato.boost.phoneboost.PhoneBoostController;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.Logger2;
import com.welvelix.common.task.ManagedAsyncTask;

import java.util.List;

/**
 * Scans the running apps that a boost would kill and tells the listener how much memory they use.
 */
public class AutoBoostScanTask extends ManagedAsyncTask<Void, Void, List<RunningApp>> {
    private static final Logger2 log = Logger2.createLogger(AutoBoostScanTask.class);

    private final Context context;
    public ScanListener scanListener;

    public AutoBoostScanTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onPreRun() {
        if (scanListener != null) {
            scanListener.onScanStart();
        }
    }

    @Override
    protected List<RunningApp> runInBackground(Void... params) {
        return PhoneBoostController.getInstance(context).scanRunningApps();
    }

    @Override
    protected void onPostRun(List<RunningApp> apps) {
        long memoryToFree = 0;
        for (RunningApp app : apps) {
            memoryToFree += app.memory;
        }
        // From Android 8 on the memory of other apps' processes is only an estimate, so the
        // screens show the number of apps instead of the size.
        boolean isAppMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        log.debug("Scan found " + apps.size() + " apps, " + memoryToFree + " bytes");
        if (scanListener != null) {
            scanListener.onScanComplete(memoryToFree, isAppMode, apps);
        }
    }

    public interface ScanListener {
        void onScanStart();

        void onScanComplete(long memoryToFree, boolean isAppMode, List<RunningApp> apps);
    }
}
