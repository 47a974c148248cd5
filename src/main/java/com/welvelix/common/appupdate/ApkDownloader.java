/*
 * Downloads a file from a URL to a path on a new thread for each download call, writing it to disk
 * while computing its MD5 and reporting progress. fetch returns 0 or an error code; the thread
 * then reports one of cancelled, failed or complete to listener, which must be set beforehand.
 * cancel only raises a flag, which the read loop checks between chunks.
 */
package com.welvelix.common.appupdate;

import com.welvelix.common.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads one apk at a time on its own thread over HTTP, and checks its MD5 when one is given.
 */
public class ApkDownloader {
    private static final Logger2 LOG = Logger2.createLogger("ApkDownloader");

    /**
     * Codes passed to onDownloadFailed; 0 from fetch means success.
     */
    public static final int ERROR_HTTP = 1;
    public static final int ERROR_IO = 2;
    public static final int ERROR_MD5_MISMATCH = 3;

    public DownloadListener2 listener;
    /**
     * Volatile because these flags are written and read on different threads.
     */
    private volatile boolean downloading = false;
    private volatile boolean cancelled = false;

    public interface DownloadListener2 {
        void onDownloadProgress(long total, long downloaded);

        void onDownloadComplete();

        void onDownloadFailed(DownloadTask downloadTask, int errorCode);

        void onDownloadCancelled(DownloadTask downloadTask);
    }

    public static class DownloadTask {
        public int id;
        public String url;
        public String filePath;
        public String md5;

        public DownloadTask(int id, String url, String filePath, String md5) {
            this.id = id;
            this.url = url;
            this.filePath = filePath;
            this.md5 = md5;
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void cancel() {
        cancelled = true;
    }

    public void download(final DownloadTask downloadTask) {
        downloading = true;
        // Reset so that a cancel of an earlier download does not stop this one.
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int errorCode = fetch(downloadTask);
                    // Cancellation wins: a cancelled download is reported as cancelled even if
                    // fetch also failed.
                    if (cancelled) {
                        listener.onDownloadCancelled(downloadTask);
                    } else if (errorCode != 0) {
                        listener.onDownloadFailed(downloadTask, errorCode);
                    } else {
                        listener.onDownloadComplete();
                    }
                } finally {
                    // Cleared whatever the outcome, including an exception thrown by a listener.
                    downloading = false;
                }
            }
        }).start();
    }

    private int fetch(DownloadTask downloadTask) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(downloadTask.url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LOG.error("Http error " + connection.getResponseCode() + ", url: " + downloadTask.url);
                return ERROR_HTTP;
            }
            // -1 when the server sends no length, and that -1 is passed on as total.
            long total = connection.getContentLength();
            File file = new File(downloadTask.filePath);
            File dir = file.getParentFile();
            // A failure here is only logged; opening the file below then fails, and the download
            // ends as ERROR_IO.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                LOG.error("Fail to create dir " + dir);
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long downloaded = 0;
                int count;
                // cancelled is checked before each read, so a cancel takes effect within one
                // 8192-byte chunk.
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    digest.update(buffer, 0, count);
                    downloaded += count;
                    // Called on the worker thread once per chunk read.
                    listener.onDownloadProgress(total, downloaded);
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancelled download skips the check, and a null or empty expected MD5 turns it off.
            if (!cancelled && downloadTask.md5 != null && !downloadTask.md5.isEmpty()) {
                // Signum 1 makes the digest a positive number; %032x puts back the leading zeros
                // that the number drops, so a digest starting with byte 0x0a gives "0a..." rather
                // than "a...".
                String md5 = String.format("%032x", new BigInteger(1, digest.digest()));
                // The expected hash may be written in either case.
                if (!md5.equalsIgnoreCase(downloadTask.md5)) {
                    LOG.error("MD5 mismatch, expected " + downloadTask.md5 + ", got " + md5);
                    return ERROR_MD5_MISMATCH;
                }
            }
            return 0;
        } catch (IOException | NoSuchAlgorithmException e) {
            LOG.error("Download failed, url: " + downloadTask.url, e);
            // A missing MD5 algorithm is reported as ERROR_IO too.
            return ERROR_IO;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
