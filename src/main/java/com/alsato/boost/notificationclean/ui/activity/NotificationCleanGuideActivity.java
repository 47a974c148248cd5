package com.alsato.boost.notificationclean.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.R;
import com.alsato.boost.common.PermissionGuideHelper;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.notificationclean.business.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.business.event.NotificationCleanEnabledEvent;
import com.alsato.boost.notificationclean.service.NotificationCleanService;

import org.greenrobot.eventbus.EventBus;

/**
 * Explains the notification cleaner and turns it on. Opened by NotificationCleanMainActivity for
 * request 101: RESULT_OK closes the main screen, any other result keeps it.
 */
public class NotificationCleanGuideActivity extends FinishOnStopActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationclean_guide);

        findViewById(R.id.notificationclean_guide_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableNotificationClean();
            }
        });
    }

    private void enableNotificationClean() {
        NotificationCleanPrefs.setEnabled(this, true);
        EventBus.getDefault().post(new NotificationCleanEnabledEvent());
        startService(new Intent(this, NotificationCleanService.class));

        if (!PermissionGuideHelper.isNotificationPermissionGranted(this)) {
            // The listener opens the main screen again once access is granted.
            NotificationCleanPrefs.setOpenAfterGranted(this, true);
            PermissionGuideHelper.guideNotificationPermission(this);
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The main screen has nothing to show without the cleaner, so it closes as well.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
