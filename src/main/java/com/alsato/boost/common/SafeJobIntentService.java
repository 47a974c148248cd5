package com.alsato.boost.common;

import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

public abstract class SafeJobIntentService extends androidx.core.app.JobIntentService {

    /**
     * Enqueues the work; an IllegalArgumentException is reported to Crashlytics instead of being thrown.
     */
    public static void enqueueWorkSafely(Context context, Class cls, int jobId, Intent work) {
        try {
            androidx.core.app.JobIntentService.enqueueWork(context, cls, jobId, work);
        } catch (IllegalArgumentException e) {
            // The exception is swallowed after logging, so the caller cannot tell that the work
            // was not enqueued.
            Crashlytics.logException(e);
        }
    }
}
