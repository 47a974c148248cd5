// Stand-in for Google Play Billing's BillingFlowParams (the library is not served here): the product a
// purchase is for.
package com.android.billingclient.api;

/**
 * Only product and type; launchBillingFlow here ignores it and returns BILLING_UNAVAILABLE, where
 * the library shows Google Play's purchase screen.
 */
public final class BillingFlowParams {

    private final String sku;
    private final String skuType;

    private BillingFlowParams(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public static final class Builder {

        private String sku;
        private String skuType;

        private Builder() {
        }

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, skuType);
        }
    }
}
