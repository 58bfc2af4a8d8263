/*
 * Handles the end of a purchase flow. It stops on a disposed billing helper, and it alerts and
 * clears the activity's in-progress flag on a store failure or a rejected developer payload. Only
 * when the bought SKU matches the activity's selected SKU does it announce the purchase, start the
 * chart download, query the inventory again and refresh the UI.
 */
package unnamed;

import android.util.Log;

import com.valtarel.paid.R;
import com.valtarel.chart.ChartDownloadPurchaseActivity;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabResult;
import com.valtarel.iab_util.Purchase;

/**
 * Listener class for Purchase activity. Called upon purchase completion.
 */
public class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
    final ChartDownloadPurchaseActivity activity;

    public PurchaseFinishedListener(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.i(ChartDownloadPurchaseActivity.getTag(), "Purchase finished: " + result + ", purchase: " + purchase);
        ChartDownloadPurchaseActivity.getLogger().info("Purchase finished: " + result + ", purchase: " + purchase);
        if (ChartDownloadPurchaseActivity.getBillingHelper(activity) == null) return;

        if (result.isFailure()) {
            activity.showAlert(ChartDownloadPurchaseActivity.getContext(activity).getString(R.string.failed_purchase) + result);
            activity.setPurchaseInProgress(false);
            return;
        }
        // Payload verification is left to the activity, the same check InventoryQueryListener
        // applies when it marks charts as owned.
        if (!activity.verifyDeveloperPayload(purchase)) {
            activity.showAlert(ChartDownloadPurchaseActivity.getContext(activity).getString(R.string.failed_purchase_verification));
            activity.setPurchaseInProgress(false);
            return;
        }

        Log.i(ChartDownloadPurchaseActivity.getTag(), "Purchase successful.");
        ChartDownloadPurchaseActivity.getLogger().info("Purchase successful.");

        // Only the SKU the activity selected is handled; the selected index is then used to find
        // both the chart name and the chart to download.
        if (purchase.getSku().equals(ChartDownloadPurchaseActivity.getSelectedSku(activity))) {
            Log.i(ChartDownloadPurchaseActivity.getTag(), "Purchased map SKU: " + ChartDownloadPurchaseActivity.getSelectedSku(activity) + " " + ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(ChartDownloadPurchaseActivity.getSelectedIndex(activity)).getName());
            ChartDownloadPurchaseActivity.getLogger().info("Purchased map SKU: " + ChartDownloadPurchaseActivity.getSelectedSku(activity) + " " + ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(ChartDownloadPurchaseActivity.getSelectedIndex(activity)).getName());
            // $1 in the localized message is replaced with the chart name.
            activity.showAlert(activity.getString(R.string.chart_purchased).replace("$1", ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(ChartDownloadPurchaseActivity.getSelectedIndex(activity)).getName()));
            // Start downloading the map
            ChartDownloadPurchaseActivity.startDownload(activity, ChartDownloadPurchaseActivity.getSelectedIndex(activity));
            // Query the inventory again to refresh ownership data
            ChartDownloadPurchaseActivity.queryInventory(activity);
            // Update the UI
            activity.updateUi();
            // The flag is cleared last, after the download and the inventory query have been
            // started.
            activity.setPurchaseInProgress(false);
        }
    }
}
