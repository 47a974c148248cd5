package com.alsato.boost.phoneboost;

import android.content.Context;

import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.common.task.ManagedAsyncTask;

import java.util.Collection;

/**
 * Kills the apps off the main thread, scanning the running apps first when none are given, records
 * the boost time and hands the freed memory and the count to the listener.
 */
public final class BoostAppsTask extends ManagedAsyncTask<Void, Void, Long> {
    private final PhoneBoostController controller;
    private Collection<RunningApp> apps;
    private final BoostResultListener listener;

    public BoostAppsTask(Context context, Collection<RunningApp> apps, BoostResultListener listener) {
        controller = PhoneBoostController.getInstance(context);
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    protected Long runInBackground(Void... params) {
        if (apps == null) {
            apps = controller.scanRunningApps();
        }
        long freedMemory = controller.boostApps(apps);
        BoostTimeStore.setLastBoostTime(controller.context, System.currentTimeMillis());
        return freedMemory;
    }

    @Override
    protected void onPostRun(Long freedMemory) {
        listener.onBoostComplete(freedMemory, apps.size());
    }

    public interface BoostResultListener {
        void onBoostComplete(long freedMemory, int count);
    }
}
