package com.welvelix.common.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's store listing.
 */
public final class MarketHelper {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private MarketHelper() {
    }

    /**
     * Opens packageName in the market app, tagged with the referrer values that are given
     * (null ones are left out). With preferPlayStore the Play Store app is asked first. Without any
     * market app the listing opens in the browser.
     */
    public static void openAppInMarket(Activity activity, String packageName, String source, String medium,
                                       String campaign, boolean preferPlayStore) {
        String query = "id=" + packageName + PromotionLinkBuilder.referrer(source, medium, campaign, null);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query));
        if (preferPlayStore) {
            intent.setPackage(PLAY_STORE_PACKAGE);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent.setPackage(null);
            }
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(PromotionLinkBuilder.PLAY_DETAILS_URL + query)));
        }
    }
}
