/*
 * Downloads the APK for the foreground update mode inside a started foreground service that shows
 * a progress notification. onCreate creates the notification channel on API 26 and later, builds
 * the notification from UpdateController's VersionProvider and calls startForeground, then creates
 * the ApkDownloader. onStartCommand reads the parcelled VersionInfo and starts the download. The
 * listener moves that same notification's progress bar, and on failure or completion it reports to
 * UpdateController and stops the service, whose onDestroy removes the notification.
 * UpdateController must have appVersionProvider set before this service is created, or onCreate
 * throws.
 */
package com.welvelix.common.appupdate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.welvelix.common.Logger2;

import java.io.File;

public class DownloadForegroundService4Update extends Service {
    private static final Logger2 LOG = Logger2.createLogger(Logger2.decode("2300180A330817033C0A16290E15025B3A143B060202"));
    private ApkDownloader.DownloadListener2 downloadListener = new ApkDownloader.DownloadListener2() {
        @Override
        public final void onDownloadFailed(ApkDownloader.DownloadTask downloadTask, int errorCode) {
            DownloadForegroundService4Update.LOG.error("Download for update failed, errorCode=" + errorCode);
            // Removes any file the failed task left at its path; a failed delete is only logged.
            File file = new File(downloadTask.filePath);
            if (file.exists() && !file.delete()) {
                DownloadForegroundService4Update.LOG.error("Fail to delete the error file.");
            }
            UpdateController.getInstance();
            UpdateController.onDownloadFailed(DownloadForegroundService4Update.this.versionInfo);
            // Ends the service once the failure is reported; onDestroy then takes down the
            // foreground notification.
            DownloadForegroundService4Update.this.stopSelf();
        }

        @Override
        public final void onDownloadComplete() {
            DownloadForegroundService4Update.LOG.info("Download for update complete");
            // For this mode handleDownloadComplete opens the system installer on the downloaded
            // file.
            UpdateController.getInstance().handleDownloadComplete(DownloadForegroundService4Update.this, DownloadForegroundService4Update.this.versionInfo);
            DownloadForegroundService4Update.this.stopSelf();
        }

        @Override
        public final void onDownloadCancelled(ApkDownloader.DownloadTask downloadTask) {
            DownloadForegroundService4Update.LOG.info("Download for update cancelled, url: " + downloadTask.url);
            UpdateController.getInstance();
            // UpdateController changes no state for this mode on cancel, because its flag is only
            // cleared for DownloadBackground.
            UpdateController.onDownloadCancelled(DownloadForegroundService4Update.this.versionInfo);
        }

        @Override
        public final void onDownloadProgress(long total, long downloaded) {
            DownloadForegroundService4Update.LOG.info("Download for update progress update, " + downloaded + "/" + total);
            if (DownloadForegroundService4Update.this.notificationBuilder != null) {
                // Example: 3,000,000 of 12,000,000 bytes gives 25.0, shown as 25 of 100; the int
                // cast truncates, so 99.9 shows as 99.
                double percent = (((double) downloaded) * 100.0d) / ((double) total);
                DownloadForegroundService4Update.this.notificationBuilder.setProgress(100, (int) percent, false);
                NotificationManager notificationManager = (NotificationManager) DownloadForegroundService4Update.this.getSystemService("notification");
                if (notificationManager != null) {
                    // Posting under the id given to startForeground updates the foreground
                    // notification itself instead of adding a second one.
                    notificationManager.notify(2016030701, DownloadForegroundService4Update.this.notificationBuilder.build());
                }
            }
        }
    };
    private ApkDownloader downloader;
    private NotificationCompat.Builder notificationBuilder;
    private UpdateController.VersionInfo versionInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; on older releases NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            if (notificationManager != null) {
                // Importance 3 is IMPORTANCE_DEFAULT; sound and vibration are turned off so that
                // every progress update stays silent.
                NotificationChannel notificationChannel = new NotificationChannel("update", getString(com.alsato.boost.R.string.update), 3);
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // The title and theme color come from the provider the app registers on UpdateController;
        // the notification cannot be built without it.
        UpdateController.VersionProvider versionProvider = UpdateController.getInstance().appVersionProvider;
        if (versionProvider == null) {
            throw new IllegalStateException("UpdateController is not inited");
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "update").setSmallIcon(R.drawable.mm);
        builder.setColor(versionProvider.getThemeColor());
        this.notificationBuilder = builder.setContentTitle(versionProvider.getTitle()).setContentText(getString(com.alsato.boost.R.string.notification_message_downloading_new_version)).setSound((Uri) null).setOngoing(true);
        // After startForegroundService the system expects startForeground quickly, so it is called
        // here before any intent is handled.
        startForeground(2016030701, this.notificationBuilder.build());
        this.downloader = new ApkDownloader();
        this.downloader.listener = this.downloadListener;
    }

    @Override
    public void onDestroy() {
        // Removes the ongoing notification when the service ends.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            LOG.debug("intent is null");
            // 2 is START_NOT_STICKY, so the system does not recreate the service with a null
            // intent after killing it.
            return 2;
        }
        this.versionInfo = (UpdateController.VersionInfo) intent.getParcelableExtra("version_info");
        if (this.versionInfo == null) {
            LOG.debug("Can not getParcelableExtra: version_info");
            return 2;
        }
        ApkDownloader.DownloadTask downloadTask = new ApkDownloader.DownloadTask(this.versionInfo.downloadUrl.hashCode(), this.versionInfo.downloadUrl, this.versionInfo.apkFilePath, this.versionInfo.md5);
        // A new start request replaces a running download rather than running two at once.
        if (this.downloader.isDownloading()) {
            this.downloader.cancel();
        }
        this.downloader.download(downloadTask);
        return 2;
    }

    public static void startDownload(Context context, UpdateController.VersionInfo versionInfo) {
        // Any other mode is logged and dropped, so the service is not started.
        if (versionInfo.updateMode != UpdateController.UpdateMode.DownloadForeground) {
            LOG.error("UpdateMode must be DownloadForeground");
            return;
        }
        Intent intent = new Intent(context, DownloadForegroundService4Update.class);
        intent.putExtra("version_info", versionInfo);
        // On API 26 and later ContextCompat uses startForegroundService, which is why onCreate
        // must call startForeground.
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }
}
