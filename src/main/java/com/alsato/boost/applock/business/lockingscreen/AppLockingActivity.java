package com.alsato.boost.applock.business.lockingscreen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.applock.AppLockController;
import com.alsato.boost.applock.AppLockManager;
import com.alsato.boost.applock.business.PackageHashHelper;
import com.alsato.boost.applock.business.data.AppLockRecord;
import com.alsato.boost.applock.business.event.UnlockAppSucceedEvent;
import com.alsato.boost.applock.config.AppLockConfig;
import com.alsato.boost.applock.config.AppLockPreferences;
import com.alsato.boost.applock.model.AppInfo;
import com.alsato.boost.applock.model.RemoveApplockEvent;
import com.alsato.boost.applock.ui.activity.EnableCameraPermissionTipDialogActivity;
import com.alsato.boost.applock.ui.view.FakeForceStopDialogView;
import com.alsato.boost.applock.ui.view.LockingView;
import com.alsato.boost.common.ui.CommonUtils;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lock screen over a locked app, or over a screen of this app that asked for the pattern
 * (no package then). The right pattern or PIN lets the user through.
 */
public class AppLockingActivity extends BaseActivity implements LockingView.LockingViewCallback {
    private static final Logger2 LOG = Logger2.createLogger(AppLockingActivity.class);

    private LockingView lockingView;
    /**
     * The locked app, null when another screen of this app asked for the pattern.
     */
    private String packageName;
    public int wrongAttempts;
    /**
     * Set by the menu's "Remove lock": the right pattern or PIN then also removes the app's lock.
     */
    private boolean removeLockOnUnlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra("package_name");
        lockingView = new LockingView(this);
        lockingView.setLockingViewCallback(this);
        lockingView.setLockType(AppLockPreferences.getInstance(this).getLockMode());
        lockingView.setHidePatternPath(LockingScreenSettings.isHidePatternPath(this));
        lockingView.setRandomPasswordKeyboard(LockingScreenSettings.isRandomPasswordKeyboard(this));
        lockingView.setDisguiseLockModeEnabled(isDisguised());
        setContentView(lockingView);
        EventBus.getDefault().register(this);
    }

    /**
     * The disguise covers a locked app that it was put on, while the disguise lock is on.
     */
    private boolean isDisguised() {
        if (packageName == null || !AppLockConfig.isDisguiseLockEnabled(this)) {
            return false;
        }
        for (AppLockRecord record : AppLockController.getInstance(this).lockedAppDao.getRecords()) {
            if (record.packageName.equals(packageName)) {
                return record.disguiseLock;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never reveals the locked app.
        if (packageName != null) {
            CommonUtils.goToHomeScreen(this);
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissLockingScreenEvent(LockingScreenEvents.DismissLockingScreenEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReInitFingerprintEvent(LockingScreenEvents.ReInitFingerprintEvent event) {
        lockingView.setFingerprintVisibility(false);
    }

    @Override
    public void setAppIconView(ImageView appIconView) {
        if (packageName != null) {
            Glide.with(this).load(new AppInfo(packageName)).into(appIconView);
        }
    }

    @Override
    public void setForceStopDialogView(FakeForceStopDialogView fakeForceStopDialogView) {
        if (packageName != null) {
            fakeForceStopDialogView.setAppName(new AppInfo(packageName).getAppName(this));
        }
    }

    @Override
    public void setTitleViews(ImageView iconView, TextView description) {
        if (packageName == null) {
            return;
        }
        if (description != null) {
            description.setText(new AppInfo(packageName).getAppName(this));
        }
        if (iconView != null) {
            Glide.with(this).load(new AppInfo(packageName)).into(iconView);
        }
    }

    @Override
    public boolean isSetupMode() {
        return false;
    }

    @Override
    public boolean verifyPatternPassword(String patternPassword) {
        return PackageHashHelper.verifyPassword(this, patternPassword);
    }

    @Override
    public boolean verifyPinPassword(String password) {
        return PackageHashHelper.verifyPassword(this, password);
    }

    @Override
    public void onUnlocked() {
        if (packageName == null) {
            AppLockManager.getInstance(this).onAuthenticationResult(true);
        } else {
            // As "Remove lock" on the locked-apps tab does.
            if (removeLockOnUnlock && AppLockController.getInstance(this).removeApp(packageName)) {
                EventBus.getDefault().post(new RemoveApplockEvent());
            }
            EventBus.getDefault().post(new UnlockAppSucceedEvent(packageName));
        }
        finish();
    }

    @Override
    public void onPasswordSubmitted(String password) {
        if (password == null || PackageHashHelper.verifyPassword(this, password)) {
            return;
        }
        wrongAttempts++;
        LOG.debug("Wrong password, attempt " + wrongAttempts);
        // Break-in alert can take no photo without the camera; the first wrong attempt says so.
        if (wrongAttempts == 1 && AppLockConfig.isBreakInAlertEnabled(this)
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, EnableCameraPermissionTipDialogActivity.class));
        }
        if (packageName == null) {
            AppLockManager.getInstance(this).onAuthenticationResult(false);
        }
    }

    @Override
    public void onKeyPressed(int keyCode) {
    }

    @Override
    public void onMenuItemChecked(int menuId, boolean checked) {
        if (menuId == 2) {
            LockingScreenSettings.setHidePatternPath(this, checked);
            lockingView.setHidePatternPath(checked);
        } else if (menuId == 5) {
            LockingScreenSettings.setRandomPasswordKeyboard(this, checked);
            lockingView.setRandomPasswordKeyboard(checked);
        } else if (menuId == 4) {
            // Locks at once: away from the locked app, to the home screen.
            onBackPressed();
        } else if (menuId == 6) {
            removeLockOnUnlock = true;
        } else {
            LOG.debug("Menu item " + menuId);
        }
    }

    @Override
    public void onForceStopDismissed() {
        LOG.debug("Disguise passed");
    }

    /**
     * The lock screen that another screen of this app asks for (the browser's bookmarks): a
     * translucent window that the manifest's task affinity puts in the browser's task, so the
     * screen behind it stays started.
     */
    public static class InApp extends AppLockingActivity {
    }
}
