/*
 * Wraps the Play billing client behind callbacks. connect builds a fresh client with the shared
 * purchase listener and runs a ConnectedAction once setup succeeds, or passes it the error.
 * queryInventory, querySkuDetails and purchase all go through connect. applyPurchases turns the
 * purchases that queryInventory finds into the stored license through LicenseController, taking
 * subscription lengths from the product JSON that parseUpgradeOptions reads. The only mutable
 * field, purchaseCallback, links purchase to the listener: purchase sets it before launching the
 * flow, and the listener takes it and clears it when Play reports the result.
 */
package com.welvelix.license.core;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvelix.common.Logger2;
import com.welvelix.license.core.billing.InventoryResult;
import com.welvelix.license.core.model.LicenseState;
import com.welvelix.license.core.model.LicenseType;
import com.welvelix.license.core.model.UpgradeOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Talks to Play billing: the user's purchases, the products' prices and the purchase flow. Each
 * call opens its own connection and closes it when done.
 */
public final class BillingInventoryHelper {
    private static final Logger2 logger = Logger2.createLogger("BillingInventoryHelper");

    /**
     * ServiceUnavailable comes only from a failed setup; failed queries are mapped through
     * toError.
     */
    public enum InventoryError {
        BillingUnavailable, ServiceUnavailable, ItemAlreadyOwned, UserCanceled, Error
    }

    public interface InventoryCallback {
        void onSuccess(InventoryResult result);

        void onError(InventoryError error);
    }

    public interface SkuDetailsCallback {
        void onSuccess(List<SkuDetails> skuDetailsList);

        void onError(InventoryError error);
    }

    public interface PurchaseCallback {
        void onPurchased(Purchase purchase);

        void onError(InventoryError error);
    }

    /**
     * Either runs on a connected client or gets the setup error instead; it never sees both.
     */
    private interface ConnectedAction {
        void run(BillingClient client);

        void onError(InventoryError error);
    }

    private final Context context;
    private final String billingKey;
    private final String licenseTag;
    /**
     * Holds at most one pending purchase callback; a later purchase call replaces it.
     */
    private PurchaseCallback purchaseCallback;

    public BillingInventoryHelper(Context context, String billingKey, String licenseTag) {
        // Keeps the application context, so the helper never holds on to an Activity.
        this.context = context.getApplicationContext();
        this.billingKey = billingKey;
        this.licenseTag = licenseTag;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            // Takes and clears the pending callback first, so a second update for the same flow,
            // or an update with no purchase in progress, is ignored.
            PurchaseCallback callback = purchaseCallback;
            purchaseCallback = null;
            if (callback == null) {
                return;
            }
            // Only the first purchase in the list is reported. An OK code with an empty or null
            // list maps through toError to InventoryError.Error.
            if (responseCode == BillingClient.BillingResponse.OK && purchases != null && !purchases.isEmpty()) {
                callback.onPurchased(purchases.get(0));
            } else {
                callback.onError(toError(responseCode));
            }
        }
    };

    /**
     * Any code not listed here, including SERVICE_UNAVAILABLE, maps to Error.
     */
    static InventoryError toError(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                return InventoryError.BillingUnavailable;
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                return InventoryError.ItemAlreadyOwned;
            case BillingClient.BillingResponse.USER_CANCELED:
                return InventoryError.UserCanceled;
            default:
                return InventoryError.Error;
        }
    }

    private void connect(final ConnectedAction action) {
        // Each call gets a new client, and each client is given the shared listener that delivers
        // purchase results.
        final BillingClient client = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Play billing can't be set up: unavailable for this account, or Play can't be reached.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    logger.warn("Billing setup failed, " + licenseTag + ", code: " + responseCode);
                    // Only BILLING_UNAVAILABLE is told apart; every other setup failure is
                    // reported as ServiceUnavailable.
                    action.onError(responseCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE
                            ? InventoryError.BillingUnavailable : InventoryError.ServiceUnavailable);
                    return;
                }
                action.run(client);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; there is no reconnect, and no pending action's
                // callback is called from here.
                logger.debug("Billing service disconnected");
            }
        });
    }

    public void queryInventory(final InventoryCallback callback) {
        connect(new ConnectedAction() {
            @Override
            public void run(BillingClient client) {
                // queryPurchases answers synchronously, so both lists are ready before the
                // connection is closed below.
                Purchase.PurchasesResult inappResult = client.queryPurchases(BillingClient.SkuType.INAPP);
                Purchase.PurchasesResult subsResult = client.queryPurchases(BillingClient.SkuType.SUBS);
                // Closed before any callback runs, so the callbacks must not use the client.
                client.endConnection();
                // The in-app result is checked first; when both queries fail, the in-app code is
                // the one reported.
                if (inappResult.getResponseCode() != BillingClient.BillingResponse.OK) {
                    callback.onError(toError(inappResult.getResponseCode()));
                    return;
                }
                if (subsResult.getResponseCode() != BillingClient.BillingResponse.OK) {
                    callback.onError(toError(subsResult.getResponseCode()));
                    return;
                }
                InventoryResult result = new InventoryResult();
                result.purchaseInappList = inappResult.getPurchasesList();
                result.purchaseSubsList = subsResult.getPurchasesList();
                callback.onSuccess(result);
            }

            @Override
            public void onError(InventoryError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Makes an owned product the license. Finding nothing leaves the license as it is; dropping a
     * license that is no longer backed is the license checker's job.
     */
    public void queryPurchases() {
        queryInventory(new InventoryCallback() {
            @Override
            public void onSuccess(InventoryResult result) {
                applyPurchases(result);
            }

            @Override
            public void onError(InventoryError error) {
                logger.warn("Fail to query purchases, " + error);
            }
        });
    }

    /**
     * Returns whether a purchase was found and stored as the license.
     */
    public boolean applyPurchases(InventoryResult result) {
        LicenseController controller = LicenseController.getInstance(context);
        // In-app purchases win over subscriptions, and only the first purchase of a list is
        // stored. For example, one in-app and one subscription purchase store the in-app one as a
        // pro license.
        if (result.purchaseInappList != null && !result.purchaseInappList.isEmpty()) {
            controller.setLicenseInfo(createProLicenseInfo(result.purchaseInappList.get(0)));
            return true;
        }
        if (result.purchaseSubsList != null && !result.purchaseSubsList.isEmpty()) {
            controller.setLicenseInfo(createSubscriptionLicenseInfo(result.purchaseSubsList.get(0)));
            return true;
        }
        // Nothing owned leaves the stored license untouched.
        return false;
    }

    public static LicenseState.ProLicenseInfo createProLicenseInfo(Purchase purchase) {
        LicenseState.ProLicenseInfo proInfo = new LicenseState.ProLicenseInfo();
        proInfo.licenseType = LicenseType.PLAY_PRO_IAB;
        proInfo.productId = purchase.getSku();
        proInfo.purchaseToken = purchase.getPurchaseToken();
        return proInfo;
    }

    /**
     * The subscription runs from its purchase for the period its product has in the app's product
     * JSON.
     */
    public static LicenseState.SubscriptionLicenseInfo createSubscriptionLicenseInfo(Purchase purchase) {
        LicenseState.SubscriptionLicenseInfo subInfo = new LicenseState.SubscriptionLicenseInfo();
        subInfo.licenseType = LicenseType.PLAY_PRO_IAB;
        subInfo.productId = purchase.getSku();
        subInfo.purchaseToken = purchase.getPurchaseToken();
        subInfo.startTime = purchase.getPurchaseTime();
        int periodMonths = 0;
        // Without a LicenseConfig, or when the product isn't listed, periodMonths stays 0. The
        // expiry then equals the purchase time, so a purchase made in the past comes out invalid.
        if (LicenseConfig.hasInstance()) {
            for (UpgradeOption option : parseUpgradeOptions(LicenseConfig.instance.configSource.getPlayProductItems())) {
                // A product listed twice takes the period of its last entry.
                if (option.productId.equals(subInfo.productId)) {
                    periodMonths = option.periodMonths;
                }
            }
        }
        Calendar expire = Calendar.getInstance();
        expire.setTimeInMillis(subInfo.startTime);
        // A product whose subscription_period is "1y" has 12 months added to its purchase time,
        // counted in the default time zone.
        expire.add(Calendar.MONTH, periodMonths);
        subInfo.expireTime = expire.getTimeInMillis();
        // Validity is judged once, at creation, against the device clock.
        subInfo.valid = subInfo.expireTime > System.currentTimeMillis();
        return subInfo;
    }

    /**
     * Reads the product JSON; a product without a readable id is left out.
     */
    public static List<UpgradeOption> parseUpgradeOptions(String json) {
        List<UpgradeOption> options = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            // A missing recommended id gives null, so no option is marked recommended.
            String recommendedId = root.optString("recommended_iab_item_id", null);
            // A missing array throws JSONException, which yields an empty list.
            JSONArray items = root.getJSONArray("iab_product_items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                UpgradeOption option = new UpgradeOption();
                option.productId = item.optString("product_item_id", null);
                if (option.productId == null) {
                    continue;
                }
                // The type defaults to in-app when absent.
                option.type = item.optString("iab_item_type", UpgradeOption.TYPE_INAPP);
                String period = item.optString("subscription_period", "");
                // The period is a count followed by a unit: "3m" gives 3 months and "1y" gives 12.
                // An empty value or any other suffix leaves periodMonths unset, and a count that
                // isn't a number, such as in "xm", throws NumberFormatException.
                if (period.endsWith("m")) {
                    option.periodMonths = Integer.parseInt(period.substring(0, period.length() - 1));
                } else if (period.endsWith("y")) {
                    option.periodMonths = 12 * Integer.parseInt(period.substring(0, period.length() - 1));
                }
                option.freeTrial = item.optBoolean("support_free_trial", false);
                option.freeTrialDays = item.optInt("free_trial_days", 0);
                option.recommended = option.productId.equals(recommendedId);
                options.add(option);
            }
        } catch (JSONException | NumberFormatException e) {
            logger.error("Fail to parse product items", e);
        }
        return options;
    }

    /**
     * Fills in the price of each option Play billing knows.
     */
    public void querySkuDetails(final List<UpgradeOption> options, final SkuDetailsCallback callback) {
        connect(new ConnectedAction() {
            @Override
            public void run(final BillingClient client) {
                final List<SkuDetails> allDetails = new ArrayList<>();
                // In-app ids are queried first, and subscription ids only in that query's
                // completion, so both results are in allDetails before prices are filled in.
                querySkuDetails(client, options, UpgradeOption.TYPE_INAPP, allDetails, new Runnable() {
                    @Override
                    public void run() {
                        querySkuDetails(client, options, UpgradeOption.TYPE_SUBS, allDetails, new Runnable() {
                            @Override
                            public void run() {
                                // Reached only after both queries succeed.
                                client.endConnection();
                                for (UpgradeOption option : options) {
                                    for (SkuDetails details : allDetails) {
                                        // Matches by product id alone; an option with no details
                                        // keeps whatever price it already had.
                                        if (details.getSku().equals(option.productId)) {
                                            option.price = details.getPrice();
                                        }
                                    }
                                }
                                // The callback gets every detail returned, not only the matched
                                // ones.
                                callback.onSuccess(allDetails);
                            }
                        }, callback);
                    }
                }, callback);
            }

            @Override
            public void onError(InventoryError error) {
                callback.onError(error);
            }
        });
    }

    private void querySkuDetails(BillingClient client, List<UpgradeOption> options, String type, final List<SkuDetails> allDetails,
                                 final Runnable next, final SkuDetailsCallback callback) {
        List<String> skuList = new ArrayList<>();
        for (UpgradeOption option : options) {
            // Options whose type is neither in-app nor subscription are never queried.
            if (type.equals(option.type)) {
                skuList.add(option.productId);
            }
        }
        // Skips the request when no option has this type and goes straight to the next step.
        if (skuList.isEmpty()) {
            next.run();
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(type).build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode != BillingClient.BillingResponse.OK) {
                    callback.onError(toError(responseCode));
                    return;
                }
                // A null list counts as no details, not as an error.
                if (skuDetailsList != null) {
                    allDetails.addAll(skuDetailsList);
                }
                next.run();
            }
        });
    }

    /**
     * Starts Play's purchase flow for the option; the result comes back through the callback.
     */
    public void purchase(final Activity activity, final UpgradeOption option, final PurchaseCallback callback) {
        connect(new ConnectedAction() {
            @Override
            public void run(BillingClient client) {
                // Set before the flow launches so the listener finds it when Play reports the
                // result; the connection stays open until then.
                purchaseCallback = callback;
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(option.productId).setType(option.type).build();
                int responseCode = client.launchBillingFlow(activity, flowParams);
                // A flow that can't start, for example with ITEM_ALREADY_OWNED, clears the pending
                // callback and closes the connection before reporting the error.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    purchaseCallback = null;
                    client.endConnection();
                    callback.onError(toError(responseCode));
                }
            }

            @Override
            public void onError(InventoryError error) {
                callback.onError(error);
            }
        });
    }
}
