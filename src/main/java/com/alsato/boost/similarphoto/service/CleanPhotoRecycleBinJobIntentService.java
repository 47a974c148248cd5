/*
 * Queued through enqueueWork with an empty intent; each run asks PhotoRecycleBinStore to delete
 * the photos recycled before now minus the keep time and logs how many went.
 */
package com.alsato.boost.similarphoto.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.alsato.boost.common.SafeJobIntentService;
import com.alsato.boost.similarphoto.core.PhotoRecycleBinStore;
import com.welvelix.common.Logger2;

/**
 * Empties the photo recycle bin of the photos that have stayed there longer than the keep time.
 */
public class CleanPhotoRecycleBinJobIntentService extends SafeJobIntentService {
    private static final Logger2 log = Logger2.createLogger(CleanPhotoRecycleBinJobIntentService.class);
    private static final int JOB_ID = 1008;
    /**
     * 30 days is 2592000000 ms, more than an int holds, hence the long factor.
     */
    static final long KEEP_TIME_MS = 30 * 24 * 60 * 60 * 1000L;

    public static void enqueueWork(Context context) {
        enqueueWorkSafely(context, CleanPhotoRecycleBinJobIntentService.class, JOB_ID, new Intent());
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Photos recycled before this cutoff have been kept at least 30 days.
        int count = PhotoRecycleBinStore.getInstance(this).deleteRecycledBefore(System.currentTimeMillis() - KEEP_TIME_MS);
        log.info("Old recycled photos deleted: " + count);
    }
}
