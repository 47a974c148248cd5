package com.alsato.boost.notificationclean.service;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.alsato.boost.common.SafeJobIntentService;

/**
 * Job service for syncing the notification cleaner's config. Nothing enqueues it yet, so it has no
 * work of its own.
 */
public class SyncNCConfigJobIntentService extends SafeJobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
    }
}
