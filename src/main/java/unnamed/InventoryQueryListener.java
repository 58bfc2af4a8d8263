/*
 * Syncs each offline chart that has a SKU with the result of a billing inventory query. Ownership,
 * purchase time and price are set both on the in-memory chart and through the database helper,
 * between one begin and one commit. Charts with an empty SKU are skipped. A failed query shows an
 * alert and leaves the charts and the database unchanged, and a disposed billing helper ends the
 * callback silently. On success the UI is refreshed once, after the commit.
 */
package unnamed;

import android.util.Log;

import com.valtarel.paid.R;
import com.valtarel.chart.ChartDownloadPurchaseActivity;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabResult;
import com.valtarel.iab_util.Inventory;
import com.valtarel.iab_util.Purchase;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Listener class for the query inventory activity, which takes place when initially setting up IAB.
 */
public class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
    final ChartDownloadPurchaseActivity activity;

    public InventoryQueryListener(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.i(ChartDownloadPurchaseActivity.getTag(), "Query inventory finished.");
        ChartDownloadPurchaseActivity.getLogger().info("Query inventory finished.");
        // Have we been disposed of in the meantime? If so, quit.
        if (ChartDownloadPurchaseActivity.getBillingHelper(activity) == null) return;
        if (result.isFailure()) {
            // The alert text is the localized message followed by the IabResult's string form.
            activity.showAlert(ChartDownloadPurchaseActivity.getContext(activity).getString(R.string.failed_query_inventory) + result);
            return;
        }
        Log.i(ChartDownloadPurchaseActivity.getTag(), "Query inventory was successful.");
        ChartDownloadPurchaseActivity.getLogger().info("Query inventory was successful.");
        // All per-chart database writes sit between this begin and the matching commit after the
        // loop.
        ChartDownloadPurchaseActivity.getDatabaseHelper(activity).mBeginTransaction();
        for (int i = 0; i < ChartDownloadPurchaseActivity.getOfflineCharts(activity).size(); i++) {
            if(ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku().length() > 0) {
                Purchase gasPurchase = inventory.getPurchase(ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku());
                // A chart counts as owned only if the inventory holds a purchase for its SKU and
                // the activity accepts that purchase's developer payload. A purchase that fails
                // the check is stored as not owned, yet its purchase time is still recorded below.
                boolean is_owned = gasPurchase != null && activity.verifyDeveloperPayload(gasPurchase);
                ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).setOwned(is_owned);
                // The database stores ownership as an integer, 1 or 0.
                ChartDownloadPurchaseActivity.getDatabaseHelper(activity).setOwned(ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku(), is_owned ? 1 : 0);
                String owned = (is_owned) ? " is owned" : " not owned";
                Log.i(ChartDownloadPurchaseActivity.getTag(), "Chart " + ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku() + owned);
                ChartDownloadPurchaseActivity.getLogger().info("Chart " + ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku() + owned);
                // Zero marks no purchase, and it overwrites any earlier time when the purchase is
                // no longer in the inventory.
                long purchaseTime = 0;
                if(gasPurchase != null) {
                    purchaseTime = gasPurchase.getPurchaseTime();
                }
                ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).setPurchase_time(purchaseTime);
                ChartDownloadPurchaseActivity.getDatabaseHelper(activity).setPurchaseTime(ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku(), purchaseTime);
                if (purchaseTime > 0) {
                    // The millisecond timestamp is converted to UTC and formatted day/month/year
                    // only for the log; the stored value stays the raw milliseconds.
                    DateTime jodatime = new DateTime(purchaseTime).withZone(DateTimeZone.UTC);
                    DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy hh:mm:ss");
                    String purchaseTimeString = dtf.print(jodatime);
                    Log.i(ChartDownloadPurchaseActivity.getTag(), "Chart purchased on " + purchaseTimeString);
                    ChartDownloadPurchaseActivity.getLogger().info("Chart purchased on " + purchaseTimeString);
                }
                // Without SKU details, the previous price on the chart and in the database is left
                // as it was; only a log line records the gap.
                if (inventory.getSkuDetails(ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku()) != null) {
                    Log.i(ChartDownloadPurchaseActivity.getTag(), "Chart " + ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku() + " price is " + inventory.getSkuDetails(ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku()).getPrice());
                    ChartDownloadPurchaseActivity.getLogger().info("Chart " + ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku() + " price is " + inventory.getSkuDetails(ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku()).getPrice());
                    ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).setPrice(inventory.getSkuDetails(ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku()).getPrice());
                    ChartDownloadPurchaseActivity.getDatabaseHelper(activity).setPrice(ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku(), inventory.getSkuDetails(ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku()).getPrice());
                } else {
                    Log.i(ChartDownloadPurchaseActivity.getTag(), "inventory.getSkuDetails() returned null for chart " + ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku());
                    ChartDownloadPurchaseActivity.getLogger().info("inventory.getSkuDetails() returned null for chart " + ChartDownloadPurchaseActivity.getOfflineCharts(activity).get(i).getSku());
                }
            }
        }
        // The UI is refreshed only after the loop and the commit, once per query rather than once
        // per chart.
        ChartDownloadPurchaseActivity.getDatabaseHelper(activity).mCommitTransaction();
        activity.updateUi();
        Log.i(ChartDownloadPurchaseActivity.getTag(), "Initial inventory query finished; enabling main UI.");
        ChartDownloadPurchaseActivity.getLogger().info("Initial inventory query finished; enabling main UI.");
    }
}
