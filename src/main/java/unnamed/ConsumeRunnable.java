/*
 * Deferred task that asks the manager's billing client to consume one purchase token
 * asynchronously; the given listener receives the result through that call, not as a return value
 * of run.
 */
package unnamed;

import com.android.billingclient.api.ConsumeResponseListener;
import com.valtarel.billing.BillingManager;

public class ConsumeRunnable implements Runnable {
    final BillingManager manager;
    final String token;
    final ConsumeResponseListener listener;

    public ConsumeRunnable(BillingManager manager, String token, ConsumeResponseListener listener) {
        this.manager = manager;
        this.token = token;
        this.listener = listener;
    }

    public void run() {
        BillingManager.getBillingClient(this.manager).consumeAsync(this.token, this.listener);
    }
}
