/*
 * Queries owned in-app purchases from the manager's billing client and, where subscriptions are
 * supported, also subscriptions, then hands one combined result back to the manager. Subscription
 * purchases are appended to the in-app result's list only when their query returns code 0. The
 * response code forwarded is therefore always the in-app one. Elapsed times and counts are logged
 * along the way.
 */
package unnamed;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.valtarel.billing.BillingManager;

public class PurchaseQueryRunnable implements Runnable {
    final BillingManager manager;

    public PurchaseQueryRunnable(BillingManager manager) {
        this.manager = manager;
    }

    public void run() {
        // Both timing logs share one start time, so the second figure covers both queries
        // together.
        long startTime = System.currentTimeMillis();
        Purchase.PurchasesResult purchasesResult = BillingManager.getBillingClient(this.manager).queryPurchases("inapp");
        Log.i(BillingManager.getLogTag(), "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
        if (purchasesResult.getPurchasesList() != null) {
            Log.i(BillingManager.getLogTag(), "Querying purchases result code: " + purchasesResult.getResponseCode() + " res: " + purchasesResult.getPurchasesList().size());
        } else {
            Log.i(BillingManager.getLogTag(), "Querying purchases result with purchasesResult.getPurchasesList() == null code: " + purchasesResult.getResponseCode());
        }
        // Without subscription support, code 0 only logs the skip and any other code logs a
        // warning; in both cases the in-app result is still forwarded.
        if (this.manager.areSubscriptionsSupported()) {
            Purchase.PurchasesResult subscriptionResult = BillingManager.getBillingClient(this.manager).queryPurchases("subs");
            Log.i(BillingManager.getLogTag(), "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
            Log.i(BillingManager.getLogTag(), "Querying subscriptions result code: " + subscriptionResult.getResponseCode() + " res: " + subscriptionResult.getPurchasesList().size());
            if (subscriptionResult.getResponseCode() == 0) {
                purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
            } else {
                Log.e(BillingManager.getLogTag(), "Got an error response trying to query subscription purchases");
            }
        } else if (purchasesResult.getResponseCode() == 0) {
            Log.i(BillingManager.getLogTag(), "Skipped subscription purchases query since they are not supported");
        } else {
            Log.w(BillingManager.getLogTag(), "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
        }
        BillingManager.forwardPurchasesResult(this.manager, purchasesResult);
    }
}
