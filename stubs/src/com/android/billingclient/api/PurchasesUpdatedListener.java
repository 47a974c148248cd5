// Stand-in for Google Play Billing's PurchasesUpdatedListener (the library is not served here): the
// outcome of a purchase flow. The stand-in store starts none, so only a test's paid store calls it.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
