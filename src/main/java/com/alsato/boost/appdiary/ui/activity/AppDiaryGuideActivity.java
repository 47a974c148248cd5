package com.alsato.boost.appdiary.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alsato.boost.common.PermissionGuideHelper;

/**
 * Leads the user to the system's usage access screen and, once access is granted there, back to
 * the diary. It has no screen of its own.
 */
public class AppDiaryGuideActivity extends Activity {

    /**
     * The flag is not read: its only caller, the diary, passes false and closes itself.
     */
    public static void start(Activity activity, boolean fromDiary) {
        Intent intent = new Intent(activity, AppDiaryGuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PermissionGuideHelper.guideUsagePermission(this);
        }
    }

    /**
     * Back from the system screen: opens the diary if access was granted, then closes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (PermissionGuideHelper.isUsagePermissionGranted(this)) {
            startActivity(new Intent(this, AppDiaryActivity.class));
        }
        finish();
    }
}
