package com.welvelix.license.core.model;

/**
 * The license kinds a user can hold: free, a one-time pro purchase, or a subscription.
 */
public final class LicenseState {

    public abstract static class LicenseInfo {
        public int licenseType;
        public int licenseStatus = LicenseStatus.OK;

        public abstract boolean isProLicense();
    }

    public static class FreeLicenseInfo extends LicenseInfo {
        @Override
        public boolean isProLicense() {
            return false;
        }
    }

    public static class ProLicenseInfo extends LicenseInfo {
        public String productId;
        public String purchaseToken;

        @Override
        public boolean isProLicense() {
            return true;
        }
    }

    /**
     * Not a ProLicenseInfo: the in-app re-check must not treat a subscription as a one-time
     * purchase.
     */
    public static class SubscriptionLicenseInfo extends LicenseInfo {
        public String productId;
        public String purchaseToken;
        public long startTime;
        public long expireTime;
        public boolean valid;

        @Override
        public boolean isProLicense() {
            return valid;
        }
    }
}
