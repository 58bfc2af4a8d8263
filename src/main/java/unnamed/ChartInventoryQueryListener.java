/*
 * Handles the result of an in-app billing inventory query and writes each chart's ownership,
 * purchase time and price into both the in-memory offline chart list and the chart database. On
 * failure it falls back to the owned SKUs saved in a local inventory file and updates only
 * ownership. On success it uses the returned purchases and SKU details, then rewrites that file
 * from the fresh inventory. Database writes in each branch sit inside a single begin/commit
 * transaction.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.chart.ChartInventory;
import com.valtarel.chart.InventoryFile;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabResult;
import com.valtarel.iab_util.Inventory;
import com.valtarel.iab_util.Purchase;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ChartInventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
    final ChartInventory inventory;
    public ChartInventoryQueryListener(ChartInventory chartInventory)
    {
        this.inventory = chartInventory;
    }

    /**
     * Inside this method the parameter inventory (the billing result) shadows the field, so
     * this.inventory is the ChartInventory and bare inventory is the billing Inventory.
     */
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        // Have we been disposed of in the meantime? If so, quit.
        Log.d(ChartInventory.getTag(), "Query inventory finished.");
        // Returning here happens before any database or preference write, so nothing is changed
        // for a helper that is gone.
        if (ChartInventory.getIabHelper(this.inventory) == null) return;

        // Is it a failure?
        if (result.isFailure())
        {
            // The billing result is appended to a localised warning text so the logged error
            // carries the failure details.
            this.inventory.logBillingError(ChartInventory.getContext(this.inventory).getString(R.string.warning_billing_query_inventory) + result);
            Log.i(ChartInventory.getTag(), "Query inventory failed.");
            ChartInventory.getLogger().info("Query inventory failed.");

            //Check if there is an inventory file around, to check owned sku

            boolean owned;

            InventoryFile inventoryFile = new InventoryFile();
            // The list holds SKUs saved by a previous successful query (see writeInventoryFile
            // below), so offline ownership reflects the last known purchases.
            ArrayList<String> inventoryOwnedList = inventoryFile.readInventoryFile();

            // All setOwned writes for the loop go into one transaction that is committed after the
            // loop.
            ChartInventory.getDatabase(this.inventory).mBeginTransaction();
            for (int i = 0; i < ChartInventory.getOfflineCharts(this.inventory).size(); i++)
            {
                // Charts with an empty SKU are skipped and keep their current owned state in
                // memory and in the database.
                if (ChartInventory.getOfflineCharts(this.inventory).get(i).getSku().length() > 0)
                {
                    owned = false;
                    // Linear search for an exact, case-sensitive match; e.g. SKU "b" against the
                    // list ["a","b"] matches at j=1 and stops.
                    for (int j = 0; j < inventoryOwnedList.size(); j++)
                    {
                        if (ChartInventory.getOfflineCharts(this.inventory).get(i).getSku().equals(inventoryOwnedList.get(j)))
                        {
                            owned = true;
                            break;
                        }
                    }
                    // Memory and database are updated together so the chart list and the stored
                    // row agree; the database stores the flag as 1 or 0.
                    ChartInventory.getOfflineCharts(this.inventory).get(i).setOwned(owned);
                    ChartInventory.getDatabase(this.inventory).setOwned(ChartInventory.getOfflineCharts(this.inventory).get(i).getSku(), owned ? 1 : 0);

                    String ownedStr;
                    if (owned)
                        ownedStr = " is owned";
                    else
                        ownedStr = " not owned";

                    if (owned)
                    {
                        Log.i(ChartInventory.getTag(), "Inventory file: chart " + ChartInventory.getOfflineCharts(this.inventory).get(i).getSku() + ownedStr);
                        ChartInventory.getLogger().info("Inventory file: chart with sku " + ChartInventory.getOfflineCharts(this.inventory).get(i).getSku() + ownedStr);
                    }
                }
            }

            ChartInventory.getDatabase(this.inventory).mCommitTransaction();

            Log.i(ChartInventory.getTag(), "Finished reading inventory file");
            ChartInventory.getLogger().info("Finished reading inventory file");

            return;
        }

        boolean owned;
        Log.i(ChartInventory.getTag(), "Query inventory was successful.");
        ChartInventory.getLogger().info("Query inventory was successful.");

        // set iab_refreshed_inventory preference to false
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Leaving the flag false until the end means any exception in the pass below leaves it
        // false, so true marks a completed refresh.
        editor.putBoolean("iab_refreshed_inventory", false);
        editor.commit();

        // Ownership, purchase time and price writes for every chart go into this one transaction.
        ChartInventory.getDatabase(this.inventory).mBeginTransaction();
        for (int i = 0; i < ChartInventory.getOfflineCharts(this.inventory).size(); i++)
        {
            if (ChartInventory.getOfflineCharts(this.inventory).get(i).getSku().length() > 0)
            {

                Purchase purchase = inventory.getPurchase(ChartInventory.getOfflineCharts(this.inventory).get(i).getSku());

                // A purchase only counts as owned if it is present and passes verifyPurchase; an
                // unverified purchase is stored as not owned.
                owned = purchase != null && this.inventory.verifyPurchase(purchase);

                ChartInventory.getOfflineCharts(this.inventory).get(i).setOwned(owned);
                ChartInventory.getDatabase(this.inventory).setOwned(ChartInventory.getOfflineCharts(this.inventory).get(i).getSku(), owned ? 1 : 0);

                String ownedStr;
                if (owned)
                    ownedStr = " is owned";
                else
                    ownedStr = " not owned";

                if (owned)
                {
                    Log.i(ChartInventory.getTag(), "Chart " + ChartInventory.getOfflineCharts(this.inventory).get(i).getSku() + ownedStr);
                    ChartInventory.getLogger().info("Chart with sku " + ChartInventory.getOfflineCharts(this.inventory).get(i).getSku() + ownedStr);
                }

                // With no purchase the time is stored as 0, overwriting any earlier time; a
                // purchase that failed verification still records its time.
                long purchase_time = 0;
                if (purchase != null)
                {
                    purchase_time = purchase.getPurchaseTime();
                }
                ChartInventory.getOfflineCharts(this.inventory).get(i).setPurchase_time(purchase_time);
                ChartInventory.getDatabase(this.inventory).setPurchaseTime(ChartInventory.getOfflineCharts(this.inventory).get(i).getSku(), purchase_time);

                if (purchase_time > 0)
                {
                    // getPurchaseTime is read as milliseconds since the epoch and shown in UTC for
                    // the log.
                    DateTime dt = new DateTime(purchase_time).withZone(DateTimeZone.UTC);
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy hh:mm:ss");
                    String str = fmt.print(dt);
                    Log.i(ChartInventory.getTag(), "Chart purchased on " + str);
                    ChartInventory.getLogger().info("Chart purchased on " + str);

                }

                // When SKU details are missing the stored price is left as it was; the price log
                // appears only once setup has finished.
                if (inventory.getSkuDetails(ChartInventory.getOfflineCharts(this.inventory).get(i).getSku()) != null) {
                    if (ChartInventory.isSetupFinished(this.inventory)) {
                        Log.i(ChartInventory.getTag(), "Chart " + ChartInventory.getOfflineCharts(this.inventory).get(i).getSku() + " price is " + inventory.getSkuDetails(ChartInventory.getOfflineCharts(this.inventory).get(i).getSku()).getPrice());
                        ChartInventory.getLogger().info("Chart " + ChartInventory.getOfflineCharts(this.inventory).get(i).getSku() + " price is " + inventory.getSkuDetails(ChartInventory.getOfflineCharts(this.inventory).get(i).getSku()).getPrice());
                    }
                    ChartInventory.getOfflineCharts(this.inventory).get(i).setPrice(inventory.getSkuDetails(ChartInventory.getOfflineCharts(this.inventory).get(i).getSku()).getPrice());
                    ChartInventory.getDatabase(this.inventory).setPrice(ChartInventory.getOfflineCharts(this.inventory).get(i).getSku(), inventory.getSkuDetails(ChartInventory.getOfflineCharts(this.inventory).get(i).getSku()).getPrice());
                }
                else
                {
                    Log.i(ChartInventory.getTag(), "inventory.getSkuDetails() returned null for chart " + ChartInventory.getOfflineCharts(this.inventory).get(i).getSku());
                    ChartInventory.getLogger().info("inventory.getSkuDetails() returned null for chart " + ChartInventory.getOfflineCharts(this.inventory).get(i).getSku());
                }

            }
        }

        // The commit comes before the inventory file is written, so the database is updated even
        // if the file write fails.
        ChartInventory.getDatabase(this.inventory).mCommitTransaction();

        Log.i(ChartInventory.getTag(), "Inventory query finished");
        ChartInventory.getLogger().info("Inventory query finished");

        InventoryFile inventoryFile = new InventoryFile();
        try {
            // Saves the fresh inventory for the offline fallback used when a later setup or query
            // fails.
            inventoryFile.writeInventoryFile(inventory);
            Log.i(ChartInventory.getTag(), "Inventory file written");
            ChartInventory.getLogger().info("Inventory file written");
        } catch (IOException e) {
            // An IOException is only logged; the refresh flag is still set true below.
            Log.e(ChartInventory.getTag(), e.getMessage() + "");
        }

        // set iab_refreshed_inventory preference to true
        editor.putBoolean("iab_refreshed_inventory", true);
        editor.commit();
    }
}
