/*
 * Loads, off the main thread, the user apps that used the network and hands them to the attached
 * view, most traffic first. onStart launches one LoadAppsTask, which skips system apps, this app
 * and apps stopped within the last thirty minutes, reads each remaining uid's traffic, drops apps
 * with none and sorts. onPostRun delivers the list only if the presenter still has a view.
 * onDestroy cuts the task's link back to the presenter and cancels it.
 */
package com.alsato.boost.networkanalysis.ui.presenter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.alsato.boost.networkanalysis.NetworkAnalysisController;
import com.alsato.boost.networkanalysis.core.NetworkTrafficRecord;
import com.alsato.boost.networkanalysis.model.NetworkAppInfo;
import com.alsato.boost.networkanalysis.ui.contract.NetworkAnalysisMainContract;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Lists the user apps that used the network, most traffic first, on the first start of the view.
 * Apps stopped from this screen lately are left out.
 */
public class NetworkAnalysisMainPresenter extends BasePresenter<NetworkAnalysisMainContract.View>
        implements NetworkAnalysisMainContract.Presenter {
    /**
     * Thirty minutes in milliseconds (1,800,000), compared against elapsedRealtime values.
     */
    private static final long RECENTLY_STOPPED_INTERVAL = 30 * 60 * 1000L;

    private LoadAppsTask loadTask;

    @Override
    public void onStart() {
        NetworkAnalysisMainContract.View view = attachedView;
        // loadTask is never cleared, so only the first start with a view loads the list; later
        // starts do nothing.
        if (view == null || loadTask != null) {
            return;
        }
        loadTask = new LoadAppsTask(view.getContext());
        // The back reference is what onDestroy clears, so a finished task cannot reach a destroyed
        // presenter.
        loadTask.presenter = this;
        TaskExecutor.execute(loadTask, new Void[0]);
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.presenter = null;
            loadTask.cancel(true);
        }
    }

    static final class LoadAppsTask extends ManagedAsyncTask<Void, Void, List<NetworkAppInfo>> {
        private final Context context;
        NetworkAnalysisMainPresenter presenter;

        LoadAppsTask(Context context) {
            // The task keeps the application context, so it holds no activity while it runs.
            this.context = context.getApplicationContext();
        }

        @Override
        public final List<NetworkAppInfo> runInBackground(Void... params) {
            PackageManager pm = context.getPackageManager();
            // Stop times come from the process-wide monitor state, shared with the code that
            // records stopped apps.
            Map<String, Long> stopTimes = NetworkAnalysisController.getInstance(context).state.appStartTimeMap;
            long now = SystemClock.elapsedRealtime();
            List<NetworkAppInfo> apps = new ArrayList<>();
            for (ApplicationInfo applicationInfo : pm.getInstalledApplications(0)) {
                String packageName = applicationInfo.packageName;
                Long stopTime = stopTimes.get(packageName);
                // For example, an app stopped at 1,000,000 ms and checked at 2,000,000 ms is
                // 1,000,000 ms ago, under 1,800,000, so it is left out.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || packageName.equals(context.getPackageName())
                        || (stopTime != null && now - stopTime < RECENTLY_STOPPED_INTERVAL)) {
                    continue;
                }
                NetworkTrafficRecord traffic = NetworkTrafficRecord.ofUid(applicationInfo.uid);
                // ofUid counts unsupported counters as 0, so apps the device does not track fall
                // out here too.
                if (traffic.getTotalBytes() <= 0) {
                    continue;
                }
                NetworkAppInfo app = new NetworkAppInfo(packageName);
                app.appName = String.valueOf(pm.getApplicationLabel(applicationInfo));
                app.traffic = traffic;
                apps.add(app);
            }
            Collections.sort(apps, new Comparator<NetworkAppInfo>() {
                @Override
                public int compare(NetworkAppInfo a, NetworkAppInfo b) {
                    // b before a sorts largest first, and Long.compare avoids the overflow a
                    // subtraction could hit.
                    return Long.compare(b.traffic.getTotalBytes(), a.traffic.getTotalBytes());
                }
            });
            return apps;
        }

        @Override
        public final void onPostRun(List<NetworkAppInfo> apps) {
            // The presenter is null after onDestroy and the view null when detached; either way
            // the list is dropped.
            NetworkAnalysisMainContract.View view = presenter == null ? null : presenter.attachedView;
            if (view != null) {
                view.showApps(apps);
            }
        }
    }
}
