package com.welvelix.license.core;

import androidx.fragment.app.FragmentActivity;

import com.welvelix.license.business.IabController;

/**
 * The host app's billing settings, set once by LicenseController.init(IabConfigSource).
 */
public final class LicenseConfig {
    public static LicenseConfig instance;

    public final IabController.IabConfigSource configSource;

    LicenseConfig(IabController.IabConfigSource configSource) {
        this.configSource = configSource;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static String getLicenseTag() {
        return hasInstance() ? instance.configSource.getAppKey() : null;
    }

    /**
     * The app's Play licence key, as the host app holds it.
     */
    public static String getBillingKey() {
        return hasInstance() ? instance.configSource.getLicenseKey() : null;
    }

    /**
     * Play reported the product as owned: query the purchases again, so an owned one becomes the
     * license.
     */
    public void handleAlreadyPurchased(FragmentActivity activity) {
        new BillingInventoryHelper(activity.getApplicationContext(), getBillingKey(), getLicenseTag()).queryPurchases();
    }
}
