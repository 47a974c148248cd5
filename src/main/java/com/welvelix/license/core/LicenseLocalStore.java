/*
 * Answers license questions on demand. checkLicenseState reads the stored license through
 * LicenseController. querySubscriptionLicense asks Play billing for current purchases through
 * BillingInventoryHelper, using the billing key and license tag from LicenseConfig. Its callback
 * fills a one-slot array and counts down a latch, and the calling thread waits on that latch for
 * up to 30 seconds before returning whatever the slot holds.
 */
package com.welvelix.license.core;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.welvelix.common.Logger2;
import com.welvelix.license.core.billing.InventoryResult;
import com.welvelix.license.core.model.LicenseState;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Looks the user's license up again where it is kept: the stored record and Play's purchases.
 */
public final class LicenseLocalStore {
    private static final Logger2 logger = Logger2.createLogger("LicenseLocalStore");

    private static volatile LicenseLocalStore instance;

    private final Context context;

    private LicenseLocalStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LicenseLocalStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LicenseLocalStore.class) {
                if (instance == null) {
                    instance = new LicenseLocalStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Whether the stored license is a pro one, which the daily re-check then verifies.
     */
    public static boolean checkLicenseState(Context context) {
        LicenseController controller = LicenseController.getInstance(context);
        // Returns false while LicenseConfig is absent, even when a pro record is stored.
        return controller.isInitialized() && controller.isPro();
    }

    /**
     * Blocks until Play answers: the subscription with this token, not valid when Play no longer
     * lists it, or null when Play can't be asked. Not for the main thread.
     */
    public LicenseState.SubscriptionLicenseInfo querySubscriptionLicense(String packageName, final String productId, final String purchaseToken) {
        // A one-element array lets the anonymous callback hand a result back, since a captured
        // local must be effectively final.
        final LicenseState.SubscriptionLicenseInfo[] answer = new LicenseState.SubscriptionLicenseInfo[1];
        final CountDownLatch latch = new CountDownLatch(1);
        new BillingInventoryHelper(context, LicenseConfig.getBillingKey(), LicenseConfig.getLicenseTag()).queryInventory(new BillingInventoryHelper.InventoryCallback() {
            @Override
            public void onSuccess(InventoryResult result) {
                // Starts with only the product and token, so valid stays false when no listed
                // purchase carries this token.
                LicenseState.SubscriptionLicenseInfo subInfo = new LicenseState.SubscriptionLicenseInfo();
                subInfo.productId = productId;
                subInfo.purchaseToken = purchaseToken;
                if (result.purchaseSubsList != null) {
                    for (Purchase purchase : result.purchaseSubsList) {
                        // The loop does not stop at a match, so if several purchases share the
                        // token, the last one wins.
                        if (purchase.getPurchaseToken().equals(purchaseToken)) {
                            subInfo = BillingInventoryHelper.createSubscriptionLicenseInfo(purchase);
                        }
                    }
                }
                answer[0] = subInfo;
                latch.countDown();
            }

            @Override
            public void onError(BillingInventoryHelper.InventoryError error) {
                logger.warn("Fail to query subscription of " + packageName + ", " + error);
                // Counts down without filling the slot, so the caller gets null.
                latch.countDown();
            }
        });
        try {
            // The await result is ignored: after a timeout or an interrupt the method returns
            // whatever the slot holds, which is null if no callback has run yet.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.error("Interrupted", e);
        }
        return answer[0];
    }
}
