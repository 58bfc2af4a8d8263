/*
 * Deferred task that asks the manager's billing client for details of the given product IDs of one
 * type; the answer arrives asynchronously and is passed unchanged to the stored listener through a
 * forwarder.
 */
package unnamed;

import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.valtarel.billing.BillingManager;

import java.util.List;

public class SkuDetailsQueryRunnable implements Runnable {
    final BillingManager manager;
    final List skus;
    final String type;
    final SkuDetailsResponseListener listener;

    public SkuDetailsQueryRunnable(BillingManager manager, List skus, String type, SkuDetailsResponseListener listener) {
        this.manager = manager;
        this.skus = skus;
        this.type = type;
        this.listener = listener;
    }

    public void run() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(this.skus).setType(this.type).build();
        BillingManager.getBillingClient(this.manager).querySkuDetailsAsync(params, new SkuDetailsResponseForwarder(this));
    }
}
