/*
 * Callbacks through which the billing manager reports setup completion, purchase updates and
 * consume results.
 */
package com.valtarel.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingManager$BillingUpdatesListener
{
    void onBillingClientSetupFinished();

    void onPurchasesUpdated(List<Purchase> purchases);

    void onConsumeFinished(String token, int result);
}
