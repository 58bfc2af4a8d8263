/*
 * Handles the end of a purchase flow for the purchase activity. A disposed helper, a failed result
 * or a purchase that fails verification each ends it early; the last two first show an error and
 * clear the activity's purchasing flag. A verified purchase of the selected SKU shows a success
 * alert naming the pack, starts a new inventory query, refreshes the UI and clears the purchasing
 * flag.
 */
package unnamed;

import android.util.Log;

import com.valtarel.current_atlas.CurrentPackPurchaseActivity;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabResult;
import com.valtarel.iab_util.Purchase;
import com.valtarel.paid.R;

public class CurrentPackPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

    final CurrentPackPurchaseActivity activity;

    public CurrentPackPurchaseFinishedListener(CurrentPackPurchaseActivity activity) {
        this.activity = activity;
    }

    /**
     * A null billing helper returns before any error display or flag change, leaving the
     * purchasing flag as it was.
     */
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.i(CurrentPackPurchaseActivity.getTag(),"Purchase finished: " + result + ", purchase: " + purchase);
        CurrentPackPurchaseActivity.getLog().info("Purchase finished: " + result + ", purchase: " + purchase);

        // if we were disposed of in the meantime, quit.
        if (CurrentPackPurchaseActivity.getBillingHelper(activity) == null) return;

        if (result.isFailure()) {
            activity.showError(CurrentPackPurchaseActivity.getAppContext(activity).getString(R.string.error_purchasing) + result);
            activity.setPurchasing(false);
            return;
        }

        // Verification runs only after a successful result, so purchase is used only on that path.
        if (!activity.verifyPurchase(purchase)) {
            activity.showError(CurrentPackPurchaseActivity.getAppContext(activity).getString(R.string.error_purchasing_verification_failed));
            activity.setPurchasing(false);
            return;
        }

        Log.i (CurrentPackPurchaseActivity.getTag(),"Purchase successful.");
        CurrentPackPurchaseActivity.getLog().info("Current pack purchase successful.");


        // Only a purchase of the currently selected SKU is acted on; any other SKU ends the method
        // with no alert, no inventory query and no clearing of the purchasing flag. The pack name
        // comes from the selected position in the pack list.
        if (purchase.getSku().equals(CurrentPackPurchaseActivity.getSelectedSku(activity))) {
            Log.i (CurrentPackPurchaseActivity.getTag(),"Purchased current pack SKU: " + CurrentPackPurchaseActivity.getSelectedSku(activity) + " " + CurrentPackPurchaseActivity.getPacks(activity).get(CurrentPackPurchaseActivity.getSelectedPosition(activity)).getName());
            CurrentPackPurchaseActivity.getLog().info("Purchased current pack SKU: " + CurrentPackPurchaseActivity.getSelectedSku(activity) + " " + CurrentPackPurchaseActivity.getPacks(activity).get(CurrentPackPurchaseActivity.getSelectedPosition(activity)).getName());
            // Every $1 in the localized success text is replaced with the pack name.
            activity.showAlert(activity.getString(R.string.purchase_successful).replace("$1", CurrentPackPurchaseActivity.getPacks(activity).get(CurrentPackPurchaseActivity.getSelectedPosition(activity)).getName()));
            CurrentPackPurchaseActivity.queryInventoryFor(activity);
            activity.updateUi();
            activity.setPurchasing(false);
        }
    }
}
