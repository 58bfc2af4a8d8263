package unnamed;

import android.content.IntentFilter;
import android.util.Log;

import com.valtarel.current_atlas.CurrentPackPurchaseActivity;
import com.valtarel.iab_util.IabBroadcastReceiver;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabResult;
import com.valtarel.paid.R;

public class PurchaseSetupListener implements IabHelper.OnIabSetupFinishedListener {

    final CurrentPackPurchaseActivity activity;

    public PurchaseSetupListener(CurrentPackPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onIabSetupFinished(IabResult result) {
        Log.i (CurrentPackPurchaseActivity.getTag(), "In App Billing setup finished.");
        CurrentPackPurchaseActivity.getLog().info("In App Billing setup finished.");

        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            activity.showError(activity.getString(R.string.problem_setting_up_iab)+result);
            return;
        }

        if (CurrentPackPurchaseActivity.getBillingHelper(activity) == null) return;

        // Register a BroadcastReceiver to get In App Billing broadcasts.
        // This receiver will be called with the purchases updated intent
        // if in-app purchases complete while this activity is paused, so we'll know about purchases.
        CurrentPackPurchaseActivity.setBroadcastReceiver(activity, new IabBroadcastReceiver(activity));
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        activity.registerReceiver(CurrentPackPurchaseActivity.getBroadcastReceiver(activity), broadcastFilter);

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d(CurrentPackPurchaseActivity.getTag(), "Setup successful. Querying inventory.");
        CurrentPackPurchaseActivity.queryInventoryFor(activity);
    }
}
