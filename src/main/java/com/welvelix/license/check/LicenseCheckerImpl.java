/*
 * Keeps a stored pro license in step with the user's purchases by querying the billing inventory
 * and downgrading or refreshing the local license. checkLicenseIfNeeded acts only for pro licenses
 * and at most about once a day, using a timestamp kept through the controller's config proxy. The
 * inventory query runs on a new thread, and its success callback compares the fresh purchase lists
 * with the license the controller holds. An in-app pro license with no in-app purchases becomes
 * free at once. A subscription that looks expired is re-checked through the local store on another
 * thread before it is downgraded or replaced.
 */
package com.welvelix.license.check;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.welvelix.common.Logger2;
import com.welvelix.license.core.BillingInventoryHelper;
import com.welvelix.license.core.LicenseConfig;
import com.welvelix.license.core.LicenseController;
import com.welvelix.license.core.LicenseLocalStore;
import com.welvelix.license.core.billing.InventoryResult;
import com.welvelix.license.core.model.LicenseState;
import com.welvelix.license.core.model.LicenseType;

import java.util.List;

final class LicenseCheckerImpl implements LicenseChecker {
    static final Logger2 logger = Logger2.createLogger(Logger2.decode("2B060C013114132A0E01053802042E021F08"));

    /**
     * Built in the constructor from the application context plus the billing key and license tag
     * from LicenseConfig, and used by both the plain purchase query and the inventory check.
     */
    private BillingInventoryHelper billingHelper;

    Context context;
    LicenseController controller;
    LicenseLocalStore localStore;

    LicenseCheckerImpl(Context context) {
        // The application context is kept rather than the caller's, so the checker and the
        // singletons it fetches do not hold on to an activity.
        this.context = context.getApplicationContext();
        this.controller = LicenseController.getInstance(this.context);
        this.localStore = LicenseLocalStore.getInstance(this.context);
        this.billingHelper = new BillingInventoryHelper(this.context, LicenseConfig.getBillingKey(), LicenseConfig.getLicenseTag());
    }

    @Override
    public final void queryPurchases() {
        billingHelper.queryPurchases();
    }

    @Override
    public final void checkLicenseIfNeeded() {
        logger.debug("==> checkLicenseIfNeeded");

        final LicenseState.LicenseInfo licenseInfo = controller.getLicenseInfo();

        // Free or missing licenses are never re-checked, so only an existing pro license can be
        // downgraded here.
        if (licenseInfo == null || !licenseInfo.isProLicense()) {
            return;
        }

        // Refresh at most once a day, or when the stored timestamp lies in the future
        long lastRefreshTime = controller.configProxy.getLong(controller.context, "RefreshLicenseTimestamp", 0L);
        long now = System.currentTimeMillis();
        // A timestamp at or ahead of the clock also forces a check. For example, with last = 0 and
        // now = 90000000 the gap exceeds 86400000 ms (24 h), so the check runs. With last = now -
        // 3600000 it is skipped.
        boolean shouldCheckLicense = now <= lastRefreshTime || now - lastRefreshTime > 86400000L;

        if (!shouldCheckLicense) {
            return;
        }

        // The timestamp is saved before the query starts, so a failed or slow query still uses up
        // the day's slot and does not retry until the next window.
        controller.configProxy.putLong(controller.context, "RefreshLicenseTimestamp", System.currentTimeMillis());

        // The inventory query and everything in its callbacks run off the caller's thread, so
        // checkLicenseIfNeeded returns at once.
        Thread workingThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                logger.debug("====> checkProInAppAndSubsPurchase");
                billingHelper.queryInventory(new BillingInventoryHelper.InventoryCallback() {
                    @Override
                    public final void onSuccess(InventoryResult result) {
                        List<Purchase> purchaseInappList = result.purchaseInappList;
                        // A null list ends the check without touching the license, so a partial
                        // inventory cannot cause a downgrade.
                        if (purchaseInappList == null) {
                            logger.debug("purchaseInappList should not be null");
                            return;
                        }

                        List<Purchase> purchaseSubsList = result.purchaseSubsList;
                        if (purchaseSubsList == null) {
                            logger.debug("purchaseSubsList should not be null");
                            return;
                        }

                        // The license is read again here because it may have changed between the
                        // first check and the query's completion.
                        LicenseState.LicenseInfo licenseInfo = controller.getLicenseInfo();

                        boolean isLocalProInapp = licenseInfo instanceof LicenseState.ProLicenseInfo
                                && licenseInfo.licenseType == LicenseType.PLAY_PRO_IAB;
                        // Only an in-app pro license can be dropped this way, and only when the
                        // queried in-app list is empty. Any in-app purchase at all keeps it.
                        boolean queriedProIsEmpty = isLocalProInapp && purchaseInappList.size() == 0;

                        if (queriedProIsEmpty) {
                            LicenseState.FreeLicenseInfo freeInfo = LicenseController.createFreeLicenseInfo();
                            controller.setLicenseInfo(freeInfo);
                        } else {
                            boolean isLocalSub = licenseInfo instanceof LicenseState.SubscriptionLicenseInfo
                                    && licenseInfo.licenseType == LicenseType.PLAY_PRO_IAB;
                            // A subscription counts as expired when no subscriptions came back or
                            // when its stored expireTime has already passed. Either case triggers
                            // a server-side re-check rather than an immediate downgrade.
                            boolean subExpired = isLocalSub && (purchaseSubsList.size() == 0 || ((LicenseState.SubscriptionLicenseInfo) licenseInfo).expireTime < System.currentTimeMillis());

                            if (subExpired) {
                                logger.debug("local subs expired");

                                // The license is captured as final so the nested thread sees the
                                // same instance that was tested above.
                                final LicenseState.SubscriptionLicenseInfo subInfo = (LicenseState.SubscriptionLicenseInfo) licenseInfo;
                                Thread refreshSubThread = new Thread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // The store is asked about this exact subscription by
                                        // package name, product id and purchase token. A null
                                        // reply leaves the current license unchanged.
                                        LicenseState.SubscriptionLicenseInfo subscriptionLicenseInfo = localStore.querySubscriptionLicense(context.getPackageName(), subInfo.productId, subInfo.purchaseToken);

                                        if (subscriptionLicenseInfo != null) {
                                            // A record that is invalid or expires at or before now
                                            // downgrades to free. Otherwise the fresh record
                                            // replaces the stored one, carrying its newer expiry
                                            // forward.
                                            if (!subscriptionLicenseInfo.valid || subscriptionLicenseInfo.expireTime <= System.currentTimeMillis()) {
                                                logger.debug("sub expired");

                                                LicenseState.FreeLicenseInfo freeInfo = LicenseController.createFreeLicenseInfo();
                                                controller.setLicenseInfo(freeInfo);
                                            } else {
                                                logger.debug("update local sub license");
                                                controller.setLicenseInfo(subscriptionLicenseInfo);
                                            }
                                        }
                                    }
                                });
                                refreshSubThread.start();
                            }
                        }
                    }

                    @Override
                    public final void onError(BillingInventoryHelper.InventoryError error) {
                        logger.debug("failed to get user inventory");
                    }
                });
            }
        });
        workingThread.start();
    }
}
