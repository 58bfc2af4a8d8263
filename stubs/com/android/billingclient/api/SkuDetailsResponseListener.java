// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient.api), not served by any registry: told of the products a details query found.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
