/*
 * Handles the end of in-app billing setup for the current-pack inventory. On success it starts the
 * inventory query, unless the billing helper is null. On failure it shows an error message and
 * falls back to the SKUs read from a local inventory file. It then marks each pack that has a SKU
 * as owned or not owned, both in memory and in the database, inside one database transaction.
 */
package unnamed;

import android.util.Log;

import com.valtarel.chart.InventoryFile;
import com.valtarel.current_atlas.CurrentPack;
import com.valtarel.current_atlas.CurrentPackInventory;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabResult;
import com.valtarel.paid.R;

import java.util.ArrayList;

public class PackInventorySetupListener implements IabHelper.OnIabSetupFinishedListener
{
    final CurrentPackInventory inventory;

    public PackInventorySetupListener(CurrentPackInventory p)
    {
        inventory = p;
    }

    public void onIabSetupFinished(IabResult result)
    {
        Log.i(CurrentPackInventory.getTag(), "In App Billing setup finished.");
        CurrentPackInventory.getLogger().info("In App Billing setup finished.");
        if (!result.isSuccess())
        {
            inventory.showMessage(CurrentPackInventory.getContext(inventory).getString(R.string.problem_in_app_billing_setup) + result);
            Log.i(CurrentPackInventory.getTag(), "In App Billing initialisation failed.");
            CurrentPackInventory.getLogger().info("In App Billing initialisation failed.");

            //init skus from file
            InventoryFile fileInventory = new InventoryFile();
            ArrayList<String> fileSkus = fileInventory.readInventoryFile();
            // The transaction groups the setOwned writes so that they are committed together by
            // mCommitTransaction.
            CurrentPackInventory.getDbHelper(inventory).mBeginTransaction();
            for (int i = 0; i < CurrentPackInventory.getPacks(inventory).size(); i++)
            {//cycle through packs db to see if some should be set to owned status
                // Packs with an empty SKU are skipped and keep their previous owned state.
                if (((CurrentPack) CurrentPackInventory.getPacks(inventory).get(i)).getSku().length() > 0)
                {//make sure it has a sku
                    boolean hasSku = false;
                    // Each pack is compared with the file SKUs in order, stopping at the first
                    // exact, case-sensitive match.
                    for (int j = 0; j < fileSkus.size(); j++)
                    { //cycle through all owned skus to find out if one matches the pack
                        if (((CurrentPack) CurrentPackInventory.getPacks(inventory).get(i)).getSku().equals(fileSkus.get(j)))
                        { // found one
                            hasSku = true;
                            break;
                        }
                    }
                    ((CurrentPack) CurrentPackInventory.getPacks(inventory).get(i)).setOwned(hasSku);
                    // Owned is stored as 1 and not owned as 0, keyed by SKU, so a pack whose SKU
                    // is missing from the file is reset to not owned.
                    CurrentPackInventory.getDbHelper(inventory).setOwned(((CurrentPack) CurrentPackInventory.getPacks(inventory).get(i)).getSku(), hasSku ? 1 : 0);
                    String s = hasSku ? " is owned" : " not owned";
                    // Example: with file SKUs [a, c], packs a, b and c become owned, not owned and
                    // owned, and only a and c are logged.
                    if (hasSku)
                    {
                        Log.i(CurrentPackInventory.getTag(), "Inventory file: currentPack " + ((CurrentPack) CurrentPackInventory.getPacks(inventory).get(i)).getSku() + s);
                        CurrentPackInventory.getLogger().info("Inventory file: currentPack with sku " + ((CurrentPack) CurrentPackInventory.getPacks(inventory).get(i)).getSku() + s);
                    }

                }
            }
            CurrentPackInventory.getDbHelper(inventory).mCommitTransaction();
            Log.i(CurrentPackInventory.getTag(), "Finished reading inventory file");

            CurrentPackInventory.getLogger().info("Finished reading inventory file");

            return;
        }

        // With no helper there is nothing to query, so the method returns without starting the
        // inventory query.
        if (CurrentPackInventory.getIabHelper(inventory) == null) return;

        Log.i(CurrentPackInventory.getTag(), "Setup successful. Querying inventory.");

        CurrentPackInventory.getLogger().info("Setup successful. Querying inventory.");

        CurrentPackInventory.startInventoryQuery(inventory);
    }
}
