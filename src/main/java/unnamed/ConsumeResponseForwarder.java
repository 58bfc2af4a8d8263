/*
 * Relays the result of consuming a purchase to the manager's updates listener, reordering the
 * arguments to token first, then response code.
 */
package unnamed;

import com.android.billingclient.api.ConsumeResponseListener;
import com.valtarel.billing.BillingManager;

public class ConsumeResponseForwarder implements ConsumeResponseListener {
    final BillingManager manager;

    public ConsumeResponseForwarder(BillingManager manager) {
        this.manager = manager;
    }

    public void onConsumeResponse(int responseCode, String purchaseToken) {
        BillingManager.getUpdatesListener(this.manager).onConsumeFinished(purchaseToken, responseCode);
    }
}
