package com.welvelix.license.core.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The purchases Play billing reports, one list per product type.
 */
public final class InventoryResult {
    public List<Purchase> purchaseInappList;
    public List<Purchase> purchaseSubsList;
}
