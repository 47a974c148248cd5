/*
 * Base class for secure-browser activities. On Lollipop and later, onCreate picks a status bar
 * colour from BrowserUtils' dark-mode check. It applies that colour, together with a label string
 * and a decoded icon, to the task description shown in recents. The decoded bitmap is kept in
 * mTaskIcon so onDestroy can recycle it.
 */
package com.alsato.boost.securebrowser.ui.activity;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.alsato.boost.R;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.alsato.boost.securebrowser.business.BrowserUtils;
import com.welvelix.common.ui.mvp.presenter.Presenter;

public abstract class SecureBrowserBaseActivity<P extends Presenter> extends FinishOnStopActivity<P> {

    /**
     * Holds the decoded task icon between onCreate and onDestroy; it stays null below API 21.
     */
    private Bitmap mTaskIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // setStatusBarColor and ActivityManager.TaskDescription need API 21. On older devices this
        // whole block is skipped and the default styling stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusColor = BrowserUtils.isDarkModeEnabled(this)
                    ? getResources().getColor(R.color.al)
                    : getResources().getColor(R.color.ak);
            getWindow().setStatusBarColor(statusColor);
            int upIcon = R.drawable.n4;
            Bitmap tempIcon = BitmapFactory.decodeResource(this.getResources(), upIcon);
            // The status colour is reused as the task's primary colour, so recents matches the
            // status bar.
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getString(R.string.a0e), tempIcon, statusColor);
            setTaskDescription(taskDesc);

            // The activity keeps the TaskDescription, so the icon is recycled in onDestroy.
            mTaskIcon = tempIcon;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // decodeResource can return null, so the check guards the recycle.
        if (mTaskIcon != null && !mTaskIcon.isRecycled()) {
            mTaskIcon.recycle();
        }
        // Clearing the field drops the reference even when the bitmap was null or already
        // recycled, so a second pass cannot recycle it again.
        mTaskIcon = null;
    }
}
