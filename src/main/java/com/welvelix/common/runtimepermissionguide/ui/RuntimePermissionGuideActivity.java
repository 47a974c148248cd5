/*
 * Shows a dialog over an otherwise empty activity that points the user to the app's details screen
 * in the system settings, and finishes once the dialog closes.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.alsato.boost.R;
import com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper;

/**
 * Tells the user, with the caller's guide text, to grant the permission in the app's settings,
 * and opens them.
 */
public class RuntimePermissionGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, meaning no guide text was given; the dialog then has no
        // message.
        int guideTextResId = getIntent().getIntExtra(RuntimePermissionHelper.EXTRA_GUIDE_TEXT_RES_ID, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.runtime_permission_go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing on every dismissal, whether by either button or by back, keeps
                        // an empty activity from staying behind.
                        finish();
                    }
                });
        if (guideTextResId != 0) {
            builder.setMessage(guideTextResId);
        }
        builder.show();
    }
}
