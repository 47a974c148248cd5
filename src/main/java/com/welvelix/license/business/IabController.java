package com.welvelix.license.business;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

/**
 * In-app billing settings that the host app hands to the license library.
 */
public final class IabController {

    public interface IabConfigSource {
        String getProductItemsJson();

        String getAppKey();

        Class<? extends FragmentActivity> getUpgradeActivityClass();

        void onUpgradeStarted(Activity activity);

        String getAnalyticsSource();

        String getLicenseKey();

        /**
         * Product JSON of the upgrade screen: {"iab_product_items": [{"iab_item_type",
         * "product_item_id", "subscription_period", "support_free_trial", "free_trial_days"}],
         * "recommended_iab_item_id"}.
         */
        String getPlayProductItems();

        /**
         * Product JSON of the remove-ads offer, in the same form.
         */
        String getPlayPromotionItems();
    }
}
