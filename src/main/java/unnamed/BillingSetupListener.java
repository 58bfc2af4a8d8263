/*
 * Receives the billing client's connection callbacks and, when setup reports code 0, runs an
 * optional follow-up task; any other code and any disconnect are only logged.
 */
package unnamed;

import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.valtarel.billing.BillingManager;

public class BillingSetupListener implements BillingClientStateListener {
    final BillingManager manager;

    /**
     * Optional; when null, a successful setup is only logged.
     */
    final Runnable onSetupSuccess;

    public BillingSetupListener(BillingManager manager, Runnable onSetupSuccess) {
        this.manager = manager;
        this.onSetupSuccess = onSetupSuccess;
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        // Code 0 is the only success case; nothing here retries after a failed setup or a
        // disconnect.
        if (responseCode == 0) {
            Log.i(BillingManager.getLogTag(), "onBillingSetupFinished() response: " + responseCode);
            if (this.onSetupSuccess != null) {
                this.onSetupSuccess.run();
                return;
            }
            return;
        }
        Log.w(BillingManager.getLogTag(), "onBillingSetupFinished() error code: " + responseCode);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.w(BillingManager.getLogTag(), "onBillingServiceDisconnected()");
    }
}
