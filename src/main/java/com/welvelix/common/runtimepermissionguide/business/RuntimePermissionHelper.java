/*
 * Lets a caller ask for runtime permissions from a context that is not an activity and get one yes
 * or no answer back. requestPermissions gives each request a new id, stores the callback and
 * starts the request activity with the permissions, guide text and id. The receiver accepts only a
 * result broadcast carrying the current id, then clears the callback so it fires at most once.
 */
package com.welvelix.common.runtimepermissionguide.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

/**
 * Asks for runtime permissions through RuntimePermissionRequestActivity, which guides the user to
 * the app's settings (with guideTextResId) once the system will no longer ask. The result comes
 * back as a local broadcast: register before requesting, unregister when done.
 */
public class RuntimePermissionHelper {
    public static final String ACTION_RESULT = "com.welvelix.common.runtimepermissionguide.RESULT";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_GUIDE_TEXT_RES_ID = "guide_text_res_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_GRANTED = "granted";

    /**
     * Shared by all helpers and guarded by the class lock, so requests from different helpers
     * never share an id.
     */
    private static int nextRequestId = 1;

    private final Context appContext;
    public int guideTextResId;
    private PermissionResultCallback callback;
    private int requestId;

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PermissionResultCallback current = callback;
            // A missing id reads as 0, which no request gets because ids start at 1; a result for
            // an earlier request of this helper is dropped once a newer one has started.
            if (current == null || intent.getIntExtra(EXTRA_REQUEST_ID, 0) != requestId) {
                return;
            }
            // Cleared before calling back, so a repeated broadcast with the same id cannot call it
            // twice.
            callback = null;
            current.onResult(intent.getBooleanExtra(EXTRA_GRANTED, false));
        }
    };

    public RuntimePermissionHelper(Context context, int guideTextResId) {
        this.appContext = context.getApplicationContext();
        this.guideTextResId = guideTextResId;
    }

    public void register() {
        LocalBroadcastManager.getInstance(appContext).registerReceiver(resultReceiver, new IntentFilter(ACTION_RESULT));
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(resultReceiver);
        // Dropping the callback means a result that arrives later is ignored, even if the receiver
        // is registered again.
        callback = null;
    }

    /**
     * An empty array counts as all granted.
     */
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(appContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String[] permissions, PermissionResultCallback resultCallback) {
        synchronized (RuntimePermissionHelper.class) {
            requestId = nextRequestId++;
        }
        callback = resultCallback;
        Intent intent = new Intent(appContext, RuntimePermissionRequestActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_GUIDE_TEXT_RES_ID, guideTextResId);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        // Needed because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public interface PermissionResultCallback {
        void onResult(boolean granted);
    }
}
