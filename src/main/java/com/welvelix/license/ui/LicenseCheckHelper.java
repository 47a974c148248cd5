/*
 * Shows a license-downgrade dialog on its activity whenever a license status change comes with a
 * nonzero downgrade reason. Events reach onLicenseStatusChangedEvent on the main thread through
 * EventBus, which calls it only while this object is registered. The dialog is found by fragment
 * tag, so it appears at most once at a time.
 */
package com.welvelix.license.ui;

import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.Logger2;
import com.welvelix.license.core.LicenseConfig;
import com.welvelix.license.core.LicenseController;
import com.welvelix.license.check.LicenseChecker;
import com.welvelix.license.ui.dialog.LicenseDialogs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class LicenseCheckHelper {
    private static final Logger2 logger = Logger2.createLogger("LicenseCheckActivityHelper");

    public FragmentActivity activity;
    public String licenseTag;

    public LicenseChecker checker;

    public LicenseCheckHelper(FragmentActivity activity) {
        this.activity = activity;

        this.licenseTag = LicenseConfig.getLicenseTag();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onLicenseStatusChangedEvent(LicenseController.LicenseStatusChangedEvent event) {
        LicenseController controller = LicenseController.getInstance(activity);
        int reasonCode = controller.getDowngradeReason();
        // A reason of 0 means no downgrade, so status changes such as upgrades show nothing.
        if (reasonCode != 0) {
            showDowngradedDialog(reasonCode);
        }
    }

    public final void showDowngradedDialog(int reasonCode) {
        // Several events can arrive in a row, and the tag lookup keeps them from stacking
        // duplicate dialogs. A new one can appear only after the old fragment is gone.
        if (activity.getSupportFragmentManager().findFragmentByTag("license_downgraded_dialog") != null) {
            logger.debug("License Downgrade Dialog has already been shown, skip a new show request");
            return;
        }

        LicenseDialogs.LicenseDowngradeDialog.newInstance(reasonCode).showSafely(activity, "license_downgraded_dialog");
    }
}
