package com.welvelix.license.core.model;

/**
 * One purchasable product from the app's product JSON, with the price Play billing reports for it.
 */
public final class UpgradeOption {
    public static final String TYPE_INAPP = "inapp";
    public static final String TYPE_SUBS = "subs";

    public String productId;
    /**
     * "inapp" or "subs", as the product JSON's iab_item_type.
     */
    public String type;
    /**
     * Subscription period in months, 0 for a one-time product. "1m", "3m" and "12m" in the JSON.
     */
    public int periodMonths;
    public boolean freeTrial;
    public int freeTrialDays;
    public boolean recommended;
    /**
     * Null until Play billing reports the product's details.
     */
    public String price;

    public boolean isSubscription() {
        return TYPE_SUBS.equals(type);
    }
}
