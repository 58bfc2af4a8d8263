/*
 * Handles the end of in-app billing setup. On failure it logs the error and marks each chart with
 * a SKU as owned or not by matching it against the SKU list read from the local inventory file,
 * updating memory and database in one transaction, the same fallback used by
 * ChartInventoryQueryListener. On success it asks ChartInventory to query the inventory.
 */
package unnamed;

import android.util.Log;

import com.valtarel.chart.ChartInventory;
import com.valtarel.chart.InventoryFile;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabResult;
import com.valtarel.paid.R;

import java.util.ArrayList;

public class ChartInventorySetupListener implements IabHelper.OnIabSetupFinishedListener {
    final ChartInventory inventory;

    public ChartInventorySetupListener(ChartInventory chartInventory)
    {
        this.inventory = chartInventory;
    }

    /**
     * The success path needs a live billing helper; the failure path does not check it.
     */
    public void onIabSetupFinished(IabResult result) {
        Log.i(ChartInventory.getTag(), "In App Billing setup finished.");
        ChartInventory.getLogger().info("In App Billing setup finished.");

        // Failure is tested as not isSuccess, so any unsuccessful result takes the offline
        // inventory-file branch.
        if (!result.isSuccess())
        {
            // Oh noes, there was a problem.
            this.inventory.logBillingError(ChartInventory.getContext(this.inventory).getString(R.string.warning_billing_setup) + result);

            Log.i(ChartInventory.getTag(), "In App Billing initialisation failed.");
            ChartInventory.getLogger().info("In App Billing initialisation failed.");

            //Check if there is an inventory file around, to check owned sku

            boolean owned;

            InventoryFile inventoryFile = new InventoryFile();
            // Reads the SKUs that a previous successful query saved.
            ArrayList<String> inventoryOwnedList = inventoryFile.readInventoryFile();

            // Every ownership write in the loop below is grouped into this transaction and
            // committed once after the loop.
            ChartInventory.getDatabase(this.inventory).mBeginTransaction();
            for (int i = 0; i < ChartInventory.getOfflineCharts(this.inventory).size(); i++)
            {
                if (ChartInventory.getOfflineCharts(this.inventory).get(i).getSku().length() > 0)
                {
                    owned = false;
                    for (int j = 0; j < inventoryOwnedList.size(); j++)
                    {
                        // Exact, case-sensitive SKU comparison; the first match ends the inner
                        // loop.
                        if (ChartInventory.getOfflineCharts(this.inventory).get(i).getSku().equals(inventoryOwnedList.get(j)))
                        {
                            owned = true;
                            break;
                        }
                    }
                    ChartInventory.getOfflineCharts(this.inventory).get(i).setOwned(owned);
                    ChartInventory.getDatabase(this.inventory).setOwned(ChartInventory.getOfflineCharts(this.inventory).get(i).getSku(), owned ? 1 : 0);

                    String ownedStr;
                    if (owned)
                        ownedStr = " is owned";
                    else
                        ownedStr = " not owned";

                    if (owned)
                    {
                        Log.i(ChartInventory.getTag(), "Inventory file: chart " + ChartInventory.getOfflineCharts(inventory).get(i).getSku() + ownedStr);
                        ChartInventory.getLogger().info("Inventory file: chart with sku " + ChartInventory.getOfflineCharts(inventory).get(i).getSku() + ownedStr);
                    }
                }
            }

            ChartInventory.getDatabase(this.inventory).mCommitTransaction();

            Log.i(ChartInventory.getTag(), "Finished reading inventory file");
            ChartInventory.getLogger().info("Finished reading inventory file");

            return;
        }

        // A null helper after successful setup ends here without querying and without touching the
        // database.
        if (ChartInventory.getIabHelper(this.inventory) == null) return;

        Log.i(ChartInventory.getTag(), "Setup successful. Querying inventory.");
        ChartInventory.getLogger().info("Setup successful. Querying inventory.");
        // The query result is handled outside this listener; nothing here waits for it.
        ChartInventory.triggerQueryInventory(this.inventory);
    }
}
