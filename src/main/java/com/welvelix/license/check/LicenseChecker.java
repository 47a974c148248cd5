/*
 * Exposes one shared checker, created on the first request from the context passed then and reused
 * afterwards, whatever context later callers pass.
 */
package com.welvelix.license.check;

import android.content.Context;

/**
 * Keeps the stored license in line with Play's purchases.
 */
public interface LicenseChecker {

    static LicenseChecker getInstance(Context context) {
        return Holder.getInstance(context);
    }

    void queryPurchases();

    void checkLicenseIfNeeded();

    final class Holder {
        private static LicenseChecker instance;

        /**
         * Synchronized so concurrent first calls create a single instance.
         */
        static synchronized LicenseChecker getInstance(Context context) {
            if (instance == null) {
                instance = new LicenseCheckerImpl(context);
            }
            return instance;
        }
    }
}
