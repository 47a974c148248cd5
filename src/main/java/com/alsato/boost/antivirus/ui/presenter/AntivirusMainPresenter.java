/*
 * Runs the antivirus scan as a background task, turns its findings into view calls, and then acts
 * on the threats the user picks. A scan goes through three engine stages in order. Each stage
 * reports one progress object per item and a closing stage-done object. Found threats that the
 * ignore list does not hold collect in one ScanResult. Each threat is resolved by its type: apps
 * go to the view to uninstall, files are deleted, processes are stopped, and settings pages are
 * opened. Batch and single uninstall share the current item, and the next batch app is handed out
 * only when continueBatchUninstall is called.
 */
package com.alsato.boost.antivirus.ui.presenter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.alsato.boost.antivirus.config.AntivirusConfig;
import com.alsato.boost.antivirus.core.AntivirusDataHelper;
import com.alsato.boost.antivirus.model.AppThreatItem;
import com.alsato.boost.antivirus.model.FileThreatItem;
import com.alsato.boost.antivirus.model.ProcessThreatItem;
import com.alsato.boost.antivirus.model.ScanResult;
import com.alsato.boost.antivirus.model.SystemThreatItem;
import com.alsato.boost.antivirus.model.ThreatItem;
import com.alsato.boost.antivirus.ui.adapter.ThreatCategory;
import com.alsato.boost.antivirus.ui.contract.AntivirusMainContract;
import com.alsato.boost.common.avengine.core.AvEngineHolder;
import com.alsato.boost.common.avengine.core.data.AvScanListener;
import com.alsato.boost.common.avengine.core.data.AvScanResult;
import com.alsato.boost.common.avengine.core.model.AvEngineWrapper;
import com.welvelix.common.Logger2;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs the scan in three stages through the engine (files and system settings, apps, running
 * processes), leaves out what the ignore list holds, and resolves the threats.
 */
public class AntivirusMainPresenter extends BasePresenter<AntivirusMainContract.View> implements AntivirusMainContract.Presenter {
    private static final Logger2 LOG = Logger2.createLogger(AntivirusMainPresenter.class);

    /**
     * The running scan, kept so onDestroy can stop its engine and cancel it; null before startScan
     * and after onDestroy.
     */
    private ScanTask scanTask;
    /**
     * Apps waiting for batch uninstall, filled by resolveAllThreats and drained one per
     * continueBatchUninstall call.
     */
    private final LinkedList<ThreatItem> uninstallQueue = new LinkedList<>();
    /**
     * The app last handed to the view for uninstall, single or batch; checkUninstallResult tests
     * this one, and the next batch poll replaces it.
     */
    private ThreatItem uninstallingItem;

    @Override
    public void startScan() {
        AntivirusMainContract.View view = attachedView;
        if (view == null) {
            return;
        }
        // The view switches to its scanning state before the task is queued, ahead of any progress
        // the task publishes.
        view.startScanning();
        view.startScanProgress();
        scanTask = new ScanTask(view.getContext());
        TaskExecutor.execute(scanTask, new Void[0]);
    }

    @Override
    public void onDestroy() {
        if (scanTask != null) {
            // The engine is cancelled first so a stage already running inside it stops; cancelling
            // the task alone would leave runInBackground to notice only at its isCancelled checks
            // between stages.
            scanTask.engine.cancel();
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    /**
     * What the scan reports to the screen: an item checked, or a stage done.
     */
    private static final class Progress {
        /**
         * 0 for files and system settings, 1 for installed apps, 2 for running processes.
         */
        int stage;
        /**
         * When true, only stage and count are set, and count is the stage's total of items
         * checked.
         */
        boolean stageDone;
        int count;
        int percent;
        String target;
        /**
         * True only when this item's threat was kept in the result; it triggers the card color
         * update.
         */
        boolean threatFound;
        /**
         * The result's two counts right after this item, so the view gets the numbers as they
         * stood at that point.
         */
        int firstCount;
        int secondCount;
    }

    private final class ScanTask extends ManagedAsyncTask<Void, Progress, ScanResult> {
        private final Context context;
        final AvEngineWrapper engine;
        private final AntivirusDataHelper dataHelper;
        private final ScanResult result = new ScanResult();
        /**
         * Count of the last item reported in the current stage, reset before stages 1 and 2 and
         * used as their total; volatile, so a write made on another thread is seen by
         * runInBackground.
         */
        private volatile int lastCount;

        ScanTask(Context context) {
            // Always the application context, whatever context the caller passed, so the task does
            // not hold the screen's context while it runs.
            this.context = context.getApplicationContext();
            engine = AvEngineHolder.getInstance(context).engine.wrapper;
            dataHelper = AntivirusDataHelper.getInstance(context);
        }

        /**
         * Reports each checked item of a stage, whose progress goes from start to start + span.
         */
        private AvScanListener stageListener(final int stage, final int start, final int span) {
            return new AvScanListener() {
                @Override
                public void onItemScanned(int index, int total, String target, AvScanResult scanResult) {
                    Progress progress = new Progress();
                    progress.stage = stage;
                    // index is zero-based, so the first item reports 1.
                    progress.count = index + 1;
                    lastCount = progress.count;
                    // Integer math maps the item into its stage's slice of 0 to 100. In stage 1
                    // (start 10, span 70), index 34 of 70 gives 10 + 70 * 35 / 70 = 45, and the
                    // last item always gives exactly start + span.
                    progress.percent = start + span * (index + 1) / total;
                    progress.target = target;
                    // A null scan result means the item was clean; otherwise addThreat both stores
                    // the threat and decides whether it counts as found.
                    progress.threatFound = scanResult != null && addThreat(scanResult);
                    progress.firstCount = result.getFirstCount();
                    progress.secondCount = result.getSecondCount();
                    publishProgress(progress);
                }
            };
        }

        private void stageDone(int stage, int count) {
            Progress progress = new Progress();
            progress.stage = stage;
            progress.stageDone = true;
            progress.count = count;
            publishProgress(progress);
        }

        private String getAppName(String packageName) {
            PackageManager pm = context.getPackageManager();
            try {
                return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // A package that can't be found is shown by its package name.
                return packageName;
            }
        }

        /**
         * Returns false when the ignore list holds the threat.
         */
        private boolean addThreat(AvScanResult scanResult) {
            // The ignore check runs before the add, so an ignored threat never enters the result
            // and is never counted; true also needs the add itself to report a change.
            switch (scanResult.kind) {
                case AvScanResult.KIND_APP: {
                    AppThreatItem item = new AppThreatItem(scanResult.packageName, getAppName(scanResult.packageName), scanResult.threatName, scanResult.level);
                    return !dataHelper.isIgnored(item) && result.appThreats.add(item);
                }
                case AvScanResult.KIND_FILE: {
                    FileThreatItem item = new FileThreatItem(scanResult.target, scanResult.packageName, scanResult.threatName, scanResult.level);
                    // File threats with no package go to one list, and those tied to a package go
                    // to another.
                    return !dataHelper.isIgnored(item) && (item.packageName == null ? result.fileThreats : result.fileThreatsExtra).add(item);
                }
                case AvScanResult.KIND_PROCESS: {
                    ProcessThreatItem item = new ProcessThreatItem(scanResult.packageName, getAppName(scanResult.packageName), scanResult.threatName, scanResult.level);
                    return !dataHelper.isIgnored(item) && result.processThreats.add(item);
                }
                default: {
                    // Any kind other than app, file or process is taken as a system setting.
                    SystemThreatItem item = new SystemThreatItem(scanResult.target, scanResult.threatName, scanResult.level);
                    return !dataHelper.isIgnored(item) && result.fileThreatsMore.add(item);
                }
            }
        }

        @Override
        protected ScanResult runInBackground(Void... params) {
            // Stage 0 scans the APK files with progress from 0 to 10, then checks the system
            // settings in one call with no per-item progress.
            List<File> files = engine.findApkFiles();
            engine.scanFiles(files, stageListener(0, 0, 10));
            List<AvScanResult> settings = engine.scanSystemSettings();
            for (AvScanResult setting : settings) {
                // Settings threats are added without a progress update, so they change no card
                // color until a later item adds a threat.
                addThreat(setting);
            }
            // Stage 0's total counts both the files and the settings, not lastCount, because
            // settings publish no items.
            stageDone(0, files.size() + settings.size());
            // A cancel takes effect only here between stages, and the task returns what has been
            // collected so far.
            if (isCancelled()) {
                return result;
            }
            // Reset so that a stage reporting no items closes with 0 instead of the previous
            // stage's count.
            lastCount = 0;
            engine.scanInstalledApps(stageListener(1, 10, 70));
            stageDone(1, lastCount);
            if (isCancelled()) {
                return result;
            }
            lastCount = 0;
            engine.scanRunningProcesses(stageListener(2, 80, 20));
            stageDone(2, lastCount);
            return result;
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            AntivirusMainContract.View view = attachedView;
            if (view == null) {
                return;
            }
            Progress progress = values[0];
            // A finished stage closes its view item and opens the next one; the last stage only
            // gets its final count.
            if (progress.stageDone) {
                if (progress.stage == 0) {
                    view.finishFirstCategory(progress.count);
                    view.startSecondCategory();
                } else if (progress.stage == 1) {
                    view.finishSecondCategory(progress.count);
                    view.startThirdCategory();
                } else {
                    view.refreshThirdCategory(progress.count);
                }
                return;
            }
            if (progress.stage == 0) {
                view.updateFirstCategory(progress.count);
            } else if (progress.stage == 1) {
                view.updateSecondCategory(progress.count);
            } else {
                view.updateThirdCategory(progress.count);
            }
            view.setCurrentScanPath(progress.target);
            view.updateScanProgress(progress.percent);
            // The card color follows the counts only when this item added a threat.
            if (progress.threatFound) {
                view.applyCardColor(progress.firstCount, progress.secondCount);
            }
        }

        @Override
        protected void onPostRun(ScanResult scanResult) {
            LOG.info("Scan done, threats: " + scanResult.getFirstCount() + " + " + scanResult.getSecondCount());
            // The stored total is the sum of both counts, and it is saved even when no view is
            // attached.
            AntivirusConfig.setThreatCount(context, scanResult.getFirstCount() + scanResult.getSecondCount());
            AntivirusMainContract.View view = attachedView;
            if (view != null) {
                // Set to 100 here because a stage that reports no items publishes no percent at
                // all.
                view.updateScanProgress(100);
                view.showScanResult(scanResult);
            }
        }
    }

    @Override
    public void handleTypeZeroThreat(ThreatItem item) {
        AntivirusMainContract.View view = attachedView;
        if (view != null) {
            // Remembered so that checkUninstallResult can later test whether this package is gone.
            uninstallingItem = item;
            view.uninstallSingleItem(item);
        }
    }

    @Override
    public void handleTypeOneThreat(ThreatItem item) {
        AntivirusMainContract.View view = attachedView;
        File file = new File(item.target);
        // Because of the short-circuit, delete() runs only while a view is attached. The row is
        // removed when the delete succeeds or the file was already gone, and it stays when an
        // existing file could not be deleted.
        if (view != null && (file.delete() || !file.exists())) {
            view.removeResultItem(item);
        }
    }

    @Override
    public void handleTypeTwoThreat(ThreatItem item) {
        AntivirusMainContract.View view = attachedView;
        if (view != null) {
            ActivityManager activityManager = (ActivityManager) view.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // The row is removed right after the kill request, whatever that request achieved.
            activityManager.killBackgroundProcesses(item.packageName);
            view.removeResultItem(item);
        }
    }

    @Override
    public void handleTypeThreeThreat(ThreatItem item) {
        AntivirusMainContract.View view = attachedView;
        if (view == null) {
            return;
        }
        // The two developer-option keys open the development settings page, and any other setting
        // opens the security page; the item stays in the result either way.
        String action = "adb_enabled".equals(item.target) || "development_settings_enabled".equals(item.target)
                ? Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS : Settings.ACTION_SECURITY_SETTINGS;
        view.getContext().startActivity(new Intent(action));
    }

    @Override
    public void ignoreThreat(ThreatItem item) {
        AntivirusMainContract.View view = attachedView;
        if (view != null) {
            // ignoreThreat stores the item with false and addToWhitelist with true; both drop the
            // row at once.
            AntivirusDataHelper.getInstance(view.getContext()).addItem(item, false);
            view.removeResultItem(item);
        }
    }

    @Override
    public void addToWhitelist(ThreatItem item) {
        AntivirusMainContract.View view = attachedView;
        if (view != null) {
            AntivirusDataHelper.getInstance(view.getContext()).addItem(item, true);
            view.removeResultItem(item);
        }
    }

    /**
     * Deletes the files and stops the processes at once, then uninstalls the apps one by one.
     * System settings need the user, so they stay.
     */
    @Override
    public void resolveAllThreats(List<ThreatCategory> categories) {
        if (categories == null) {
            return;
        }
        List<ThreatItem> items = new ArrayList<>();
        for (ThreatCategory category : categories) {
            items.addAll(category.items);
        }
        uninstallQueue.clear();
        // Files and processes are handled inside this loop while apps only queue, so all of them
        // are done before the first uninstall starts.
        for (ThreatItem item : items) {
            if (item.type == 0) {
                uninstallQueue.add(item);
            } else if (item.type == 1) {
                handleTypeOneThreat(item);
            } else if (item.type == 2) {
                handleTypeTwoThreat(item);
            }
        }
        // Starts the chain with the first queued app; with no apps queued it only clears
        // uninstallingItem.
        continueBatchUninstall();
    }

    @Override
    public void checkUninstallResult() {
        AntivirusMainContract.View view = attachedView;
        if (view == null || uninstallingItem == null) {
            return;
        }
        try {
            // A NameNotFoundException here is taken as proof that the app was uninstalled; if the
            // package is still installed, the row stays.
            view.getContext().getPackageManager().getPackageInfo(uninstallingItem.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            view.removeResultItem(uninstallingItem);
        }
    }

    @Override
    public void continueBatchUninstall() {
        AntivirusMainContract.View view = attachedView;
        // The poll happens even without a view, so a detached view skips that app. An empty queue
        // sets uninstallingItem to null, which ends the chain and makes checkUninstallResult a
        // no-op. Call checkUninstallResult before this, because the poll replaces the item it
        // tests.
        uninstallingItem = uninstallQueue.poll();
        if (view != null && uninstallingItem != null) {
            view.uninstallBatchItem(uninstallingItem);
        }
    }
}
