/*
 * Runs one background ScanTask that asks JunkScanner for each category in turn, from 0 up to
 * CATEGORY_COUNT, collecting found files into one list per category. Every find publishes the
 * category index and the running byte total across all categories, which the view shows as
 * progress. The finished lists go to showScanResult. scanTask blocks a second scan while one runs
 * and is cleared when the result arrives, and onDestroy cancels a running task.
 */
package com.alsato.boost.junkclean.ui.presenter;

import android.content.Context;

import com.alsato.boost.junkclean.core.JunkScanner;
import com.alsato.boost.junkclean.model.JunkFile;
import com.alsato.boost.junkclean.scan.JunkScanListener;
import com.alsato.boost.junkclean.ui.contract.ScanJunkContract;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.task.ManagedAsyncTask;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the junk categories one after another off the main thread.
 */
public class ScanJunkPresenter extends BasePresenter<ScanJunkContract.ScanJunkView>
        implements ScanJunkContract.Presenter {

    /**
     * Non-null only between startScan and the delivery of the result.
     */
    private ScanTask scanTask;

    @Override
    public void startScan() {
        if (attachedView == null || scanTask != null) {
            return;
        }
        scanTask = new ScanTask(attachedView.getContext());
        TaskExecutor.execute(scanTask);
    }

    @Override
    public void onDestroy() {
        if (scanTask != null) {
            scanTask.cancel(true);
        }
    }

    private final class ScanTask extends ManagedAsyncTask<Void, Long, List<List<JunkFile>>> {
        private final JunkScanner scanner;
        private long foundSize;

        ScanTask(Context context) {
            scanner = new JunkScanner(context);
        }

        @Override
        protected List<List<JunkFile>> runInBackground(Void... params) {
            List<List<JunkFile>> junkFiles = new ArrayList<>();
            for (int category = 0; category < JunkScanner.CATEGORY_COUNT; category++) {
                final List<JunkFile> found = new ArrayList<>();
                // Widened to long so it can travel with the byte total through publishProgress,
                // whose values are all Long.
                final long categoryIndex = category;
                scanner.scan(category, new JunkScanListener() {
                    @Override
                    public boolean isCancelled() {
                        // Lets the scanner stop early once onDestroy has cancelled the task.
                        return ScanTask.this.isCancelled();
                    }

                    @Override
                    public void onJunkFound(JunkFile junkFile) {
                        found.add(junkFile);
                        // The total is never reset between categories. For example, 4 MB found in
                        // category 0 followed by a 1 MB file in category 1 publishes 5 MB.
                        foundSize += junkFile.size;
                        publishProgress(categoryIndex, foundSize);
                    }
                });
                // Added even when empty, so index i of the result always stands for category i, as
                // the adapter's name lookup needs.
                junkFiles.add(found);
            }
            return junkFiles;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (attachedView != null) {
                // values[0] holds the category index and values[1] the running total, in the order
                // they were published.
                attachedView.showScanProgress(values[0].intValue(), values[1]);
            }
        }

        @Override
        protected void onPostRun(List<List<JunkFile>> junkFiles) {
            // Cleared before the view is called, so a later startScan is accepted again.
            scanTask = null;
            if (attachedView != null) {
                attachedView.showScanResult(junkFiles);
            }
        }
    }
}
