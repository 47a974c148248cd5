/*
 * Runs one system permission request and answers RuntimePermissionHelper with a local
 * ACTION_RESULT broadcast that echoes the request id from its launching intent.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper;

/**
 * Transparent screen that asks the system for the permissions, sends the result back to
 * RuntimePermissionHelper and finishes. A permission the system will no longer ask for ("don't
 * ask again") opens RuntimePermissionGuideActivity, which leads to the app's settings.
 */
public class RuntimePermissionRequestActivity extends Activity {
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity, e.g. after rotation, skips the request because the first one is
        // still pending and its result is delivered to the new instance.
        if (savedInstanceState == null) {
            String[] permissions = getIntent().getStringArrayExtra(RuntimePermissionHelper.EXTRA_PERMISSIONS);
            // Null permissions become an empty array.
            ActivityCompat.requestPermissions(this, permissions == null ? new String[0] : permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as not granted.
        boolean granted = grantResults.length > 0;
        boolean askable = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // After a denial, false here means the system will not ask again. For example,
                // camera granted and location denied with don't ask again gives granted false and
                // askable false, so the guide opens.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    askable = false;
                }
            }
        }
        if (!granted && !askable) {
            Intent guide = new Intent(this, RuntimePermissionGuideActivity.class);
            guide.putExtra(RuntimePermissionHelper.EXTRA_GUIDE_TEXT_RES_ID,
                    getIntent().getIntExtra(RuntimePermissionHelper.EXTRA_GUIDE_TEXT_RES_ID, 0));
            startActivity(guide);
        }
        // The result is broadcast even when the guide opens, so the caller hears false now and is
        // not told of a grant made later in settings.
        Intent result = new Intent(RuntimePermissionHelper.ACTION_RESULT);
        result.putExtra(RuntimePermissionHelper.EXTRA_REQUEST_ID, getIntent().getIntExtra(RuntimePermissionHelper.EXTRA_REQUEST_ID, 0));
        result.putExtra(RuntimePermissionHelper.EXTRA_GRANTED, granted);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        finish();
    }
}
