/*
 * Measures cache size off the main thread and reports it to a single listener. startScan moves the
 * shared singleton to scanning, and a worker thread sums the internal and external cache
 * directories. The total is posted to the main looper, where setState stores it and notifies the
 * listener. state and junkSize stay readable, so a listener attached later can replay the latest
 * result.
 */
package com.alsato.boost.main.ui.advanced;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvelix.common.AppGlobals;
import com.welvelix.common.Logger2;

import java.io.File;

/**
 * Measures the junk the entry screen offers to clean: the cache files of this app, internal and
 * external. State 0 is not scanned yet, 1 is scanning and 2 is scanned, with the size in bytes.
 */
public final class PotentialJunkManager {
    private static final Logger2 LOG = Logger2.createLogger(PotentialJunkManager.class);
    private static PotentialJunkManager instance;

    public interface ScanListener {
        void onScanStateChanged(int state, long junkSize);
    }

    public int state = 0;
    public long junkSize = 0;
    public ScanListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized PotentialJunkManager getInstance() {
        if (instance == null) {
            instance = new PotentialJunkManager();
        }
        return instance;
    }

    public void startScan() {
        // A second call while a scan runs is dropped. A finished scan may be started again, which
        // first resets the size to 0.
        if (state == 1) {
            return;
        }
        final Context context = AppGlobals.applicationContext;
        if (context == null) {
            LOG.warn("No application context, skip junk scan");
            return;
        }
        setState(1, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
                // The total is handed back through the main-looper handler, so the final state
                // change reaches the listener on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setState(2, size);
                    }
                });
            }
        }).start();
    }

    private void setState(int state, long junkSize) {
        this.state = state;
        this.junkSize = junkSize;
        if (listener != null) {
            listener.onScanStateChanged(state, junkSize);
        }
    }

    /**
     * Adds file lengths recursively. A null or missing entry counts 0, and a folder that cannot be
     * listed adds nothing. Example: a folder with files of 100 and 200 bytes and an empty
     * subfolder gives 300.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
