/*
 * Deferred task that opens the purchase flow for one product and type, also passing a list of old
 * product IDs to replace; the log line records whether that list was given.
 */
package unnamed;

import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.valtarel.billing.BillingManager;

import java.util.ArrayList;

public class ReplaceSkuBillingFlowRunnable implements Runnable {
    final BillingManager manager;
    /**
     * May be null, which the log reports as false for replacing an old SKU.
     */
    final ArrayList oldSkus;
    final String sku;
    final String type;

    public ReplaceSkuBillingFlowRunnable(BillingManager manager, ArrayList oldSkus, String sku, String type) {
        this.manager = manager;
        this.oldSkus = oldSkus;
        this.sku = sku;
        this.type = type;
    }

    public void run() {
        Log.d(BillingManager.getLogTag(), "Launching in-app purchase flow. Replace old SKU? " + (this.oldSkus != null));
        BillingManager.getBillingClient(this.manager).launchBillingFlow(BillingManager.getActivity(this.manager), BillingFlowParams.newBuilder().setSku(this.sku).setType(this.type).setOldSkus(this.oldSkus).build());
    }
}
