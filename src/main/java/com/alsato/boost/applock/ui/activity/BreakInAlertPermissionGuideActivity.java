/*
 * Reuses the break-in alert layout with guide text and an enable button that asks for the camera
 * permission through RuntimePermissionHelper. Only a grant turns the alert on, opens
 * BreakInAlertListActivity and closes this screen; a denial leaves everything as it was with the
 * guide still open. The helper is registered in onCreate and unregistered in onDestroy, around the
 * whole life of the screen.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alsato.boost.R;
import com.alsato.boost.applock.config.AppLockConfig;
import com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper;
import com.welvelix.common.ui.activity.BaseActivity;
import com.welvelix.common.ui.view.TitleBar;

/**
 * Explains break-in alert and asks for the camera; once granted the alert is on and its list
 * opens.
 */
public class BreakInAlertPermissionGuideActivity extends BaseActivity {
    private static final String[] PERMISSIONS = {"android.permission.CAMERA"};

    private RuntimePermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_break_in_alert);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.o0)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();
        permissionHelper = new RuntimePermissionHelper(this, R.string.z_);
        permissionHelper.register();
        // Marked as shown as soon as the screen opens, whether or not the user later grants the
        // permission.
        AppLockConfig.setBreakInAlertGuideShown(this);
        ((TextView) findViewById(R.id.applock_break_in_text)).setText(R.string.applock_break_in_guide);
        Button enableButton = findViewById(R.id.applock_break_in_button);
        enableButton.setText(R.string.applock_enable);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionHelper.requestPermissions(PERMISSIONS, new RuntimePermissionHelper.PermissionResultCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            AppLockConfig.setBreakInAlertEnabled(BreakInAlertPermissionGuideActivity.this, true);
                            startActivity(new Intent(BreakInAlertPermissionGuideActivity.this, BreakInAlertListActivity.class));
                            // Finishing here keeps back from the list returning to the guide.
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        permissionHelper.unregister();
        super.onDestroy();
    }
}
