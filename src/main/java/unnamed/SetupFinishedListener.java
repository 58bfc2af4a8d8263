package unnamed;

import android.content.IntentFilter;
import android.util.Log;

import com.valtarel.paid.R;
import com.valtarel.chart.ChartDownloadPurchaseActivity;
import com.valtarel.iab_util.IabBroadcastReceiver;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabResult;

/**
 * Listener class for the Setup activity
 */
public class SetupFinishedListener  implements IabHelper.OnIabSetupFinishedListener {
    final ChartDownloadPurchaseActivity activity;

    public SetupFinishedListener(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Ends billing setup. On success it registers for purchase-update broadcasts, then queries the
     * inventory; on failure it only shows an alert.
     */
    public void onIabSetupFinished(IabResult result) {
        Log.i(ChartDownloadPurchaseActivity.getTag(), "In App Billing setup finished.");
        ChartDownloadPurchaseActivity.getLogger().info("In App Billing setup finished.");
        if (!result.isSuccess()) {
            // Oh oh, there was a problem.
            activity.showAlert(activity.getString(R.string.problem_setting_up_billing) + result);
        } else {
            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            // Have we been disposed of in the meantime? If so, quit.
            if (ChartDownloadPurchaseActivity.getBillingHelper(activity) == null) return;
            // Dynamically register for broadcast messages about updated purchases.
            ChartDownloadPurchaseActivity.setBroadcastReceiver(activity, new IabBroadcastReceiver(activity));
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            // The registered receiver is the instance stored on the activity, read back through
            // its getter.
            activity.registerReceiver(ChartDownloadPurchaseActivity.getBroadcastReceiver(activity), broadcastFilter);
            Log.d(ChartDownloadPurchaseActivity.getTag(), "Setup successful. Querying inventory.");
            // Registering before the query means purchase updates sent while the query runs are
            // still received.
            ChartDownloadPurchaseActivity.queryInventory(activity);
        }
    }
}
