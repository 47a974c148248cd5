/*
 * Runs a queued APK download for the background update mode inside a JobIntentService.
 * startDownload accepts only a VersionInfo in DownloadBackground mode and enqueues it.
 * onHandleWork rebuilds a DownloadTask from the parcelled VersionInfo, starts ApkDownloader and
 * blocks its worker thread on a CountDownLatch. The failed, complete and cancelled callbacks each
 * report to UpdateController and count the latch down, which lets onHandleWork return and the job
 * end. The downloader, latch and versionInfo fields are shared between the work thread and those
 * callbacks.
 */
package com.welvelix.common.appupdate;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.welvelix.common.Logger2;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DownloadBackgroundService4Update extends JobIntentService {
    private static final Logger2 LOG = Logger2.createLogger(Logger2.decode("2300180A330817033C0A16290E15025B3A143B060202"));

    private ApkDownloader downloader;
    private UpdateController.VersionInfo versionInfo;

    /**
     * Progress is only logged in this mode; no notification is shown.
     */
    private ApkDownloader.DownloadListener2 downloadListener = new ApkDownloader.DownloadListener2() {
        @Override
        public final void onDownloadProgress(long total, long downloaded) {
            DownloadBackgroundService4Update.LOG.info("Download for update progress update, " + downloaded + "/" + total);
        }

        @Override
        public final void onDownloadFailed(ApkDownloader.DownloadTask downloadTask, int errorCode) {
            DownloadBackgroundService4Update.LOG.error("Download for update failed, errorCode=".concat(String.valueOf(errorCode)));
            // Removes any file the failed task left at its path; a failed delete is only logged
            // and does not stop the callback.
            File file = new File(downloadTask.filePath);
            if (file.exists() && !file.delete()) {
                DownloadBackgroundService4Update.LOG.error("Fail to delete the error file.");
            }
            UpdateController.getInstance();
            // Lets UpdateController clear its background downloading flag, so a later
            // downloadApkInBackground call is not skipped.
            UpdateController.onDownloadFailed(DownloadBackgroundService4Update.this.versionInfo);
            // Releases the await in onHandleWork so the job can finish.
            DownloadBackgroundService4Update.this.latch.countDown();
        }

        @Override
        public final void onDownloadComplete() {
            DownloadBackgroundService4Update.LOG.info("Download for update complete");
            UpdateController.getInstance().handleDownloadComplete(DownloadBackgroundService4Update.this, DownloadBackgroundService4Update.this.versionInfo);
            DownloadBackgroundService4Update.this.latch.countDown();
        }

        @Override
        public final void onDownloadCancelled(ApkDownloader.DownloadTask downloadTask) {
            DownloadBackgroundService4Update.LOG.info("Download for update cancelled, url: " + downloadTask.url);
            UpdateController.getInstance();
            UpdateController.onDownloadCancelled(DownloadBackgroundService4Update.this.versionInfo);
            DownloadBackgroundService4Update.this.latch.countDown();
        }
    };
    /**
     * Recreated for every work item in onHandleWork, because a CountDownLatch cannot be reset once
     * it has reached zero.
     */
    private CountDownLatch latch;

    @Override
    public void onCreate() {
        super.onCreate();
        this.latch = new CountDownLatch(1);
        this.downloader = new ApkDownloader();
        this.downloader.listener = this.downloadListener;
    }

    @Override
    public final void onHandleWork(Intent intent) {
        // Without version_info there is nothing to download, so the work item ends at once and the
        // latch is not used.
        this.versionInfo = (UpdateController.VersionInfo) intent.getParcelableExtra("version_info");
        if (this.versionInfo == null) {
            LOG.debug("Can not getParcelableExtra: version_info");
            return;
        }
        // The task id is the URL's hashCode, so the same URL always maps to the same id.
        ApkDownloader.DownloadTask downloadTask = new ApkDownloader.DownloadTask(this.versionInfo.downloadUrl.hashCode(), this.versionInfo.downloadUrl, this.versionInfo.apkFilePath, this.versionInfo.md5);
        // A download still running from earlier work is cancelled first, so only one task uses the
        // downloader at a time.
        if (this.downloader.isDownloading()) {
            this.downloader.cancel();
        }
        this.latch = new CountDownLatch(1);
        this.downloader.download(downloadTask);
        // Keep the work running until the download ends or the timeout passes
        try {
            // await returns after ten minutes at most; its boolean result is not checked, so a
            // timeout and a finished download both end the work the same way.
            this.latch.await(10L, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // An interrupt is logged and the work ends without waiting any longer.
            LOG.logException(e);
        }
    }

    public static void startDownload(Context context, UpdateController.VersionInfo versionInfo) {
        // Any other mode is logged and dropped without enqueuing.
        if (versionInfo.updateMode != UpdateController.UpdateMode.DownloadBackground) {
            LOG.error("UpdateMode must be DownloadBackground");
            return;
        }
        Intent intent = new Intent(context, DownloadBackgroundService4Update.class);
        intent.putExtra("version_info", versionInfo);
        // JobIntentService requires the same job id on every enqueue for one service class, so
        // this value must stay constant.
        enqueueWork(context, DownloadBackgroundService4Update.class, 2018112210, intent);
    }
}
