/*
 * Runs after billing setup succeeds: it first tells the manager's updates listener that setup
 * finished, then asks the manager to query existing purchases.
 */
package unnamed;

import android.util.Log;

import com.valtarel.billing.BillingManager;

public class BillingSetupFinishedRunnable implements Runnable {
    final BillingManager manager;

    public BillingSetupFinishedRunnable(BillingManager manager) {
        this.manager = manager;
    }

    public void run() {
        BillingManager.getUpdatesListener(this.manager).onBillingClientSetupFinished();
        Log.d(BillingManager.getLogTag(), "Setup successful. Querying inventory.");
        this.manager.queryPurchases();
    }
}
