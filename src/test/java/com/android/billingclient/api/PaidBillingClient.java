/*
 * A BillingClient placed in the library's own package. install puts a client that owns one in-app
 * product into BillingClient's static testClient, and uninstall clears it again. queryPurchases
 * reports OK with that single purchase for in-app queries and an empty list for any other type.
 */
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test-only: a store in which the user owns one in-app product.
 */
public final class PaidBillingClient extends BillingClient {
    private final List<Purchase> purchases;

    private PaidBillingClient(Purchase purchase) {
        purchases = Collections.singletonList(purchase);
    }

    /**
     * productId goes into the purchase JSON unescaped, together with the current time as the
     * purchase time, a fixed token and a fixed signature.
     */
    public static void install(String productId) throws JSONException {
        testClient = new PaidBillingClient(new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-1\","
                + "\"purchaseTime\":" + System.currentTimeMillis() + "}", "signature"));
    }

    public static void uninstall() {
        testClient = null;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK,
                SkuType.INAPP.equals(skuType) ? purchases : new ArrayList<Purchase>());
    }
}
