// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient.api), not served by any registry: told of the outcome of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
