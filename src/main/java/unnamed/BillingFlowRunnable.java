/*
 * Deferred task that opens the purchase screen for one product ID of the given type, using the
 * billing client and host activity taken from the BillingManager.
 */
package unnamed;

import com.android.billingclient.api.BillingFlowParams;
import com.valtarel.billing.BillingManager;

public class BillingFlowRunnable implements Runnable {
    final BillingManager manager;
    final String type;
    final String sku;

    public BillingFlowRunnable(BillingManager manager, String type, String sku) {
        this.manager = manager;
        this.type = type;
        this.sku = sku;
    }

    public void run() {
        BillingManager.getBillingClient(this.manager).launchBillingFlow(BillingManager.getActivity(this.manager), BillingFlowParams.newBuilder().setType(this.type).setSku(this.sku).build());
    }
}
