// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient.api), not served by any registry: told of the outcome of a consume request.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
