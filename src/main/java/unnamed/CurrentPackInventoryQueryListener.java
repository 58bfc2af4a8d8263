/*
 * Handles an inventory query result for the pack inventory object, along one of two paths. On
 * failure it shows an error, then falls back to a locally read list of sold SKUs and marks as
 * owned each pack whose SKU appears there. On success it clears a preference flag and, in one
 * database transaction, copies each pack's verified ownership, purchase time and price from the
 * returned inventory into the pack list and the database. Both paths skip packs with an empty SKU
 * and reach all shared state through static accessors on the inventory class.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.chart.InventoryFile;
import com.valtarel.current_atlas.CurrentPackInventory;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabResult;
import com.valtarel.iab_util.Inventory;
import com.valtarel.iab_util.Purchase;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CurrentPackInventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {

    /**
     * Pack inventory whose billing helper, context, pack list and database are used; set once in
     * the constructor.
     */
    final CurrentPackInventory inventory;

    public CurrentPackInventoryQueryListener(CurrentPackInventory inventory) {
        this.inventory = inventory;
    }

    /**
     * The parameter i is the billing inventory returned by the query, separate from the inventory
     * field. A null billing helper stops here, before any error is shown or any data is changed.
     */
    public void onQueryInventoryFinished(IabResult result, Inventory i) {
        Log.d (CurrentPackInventory.getTag(), "Query inventory finished.");
        CurrentPackInventory.getLog().info("Query inventory finished.");
        // Have we been disposed of in the meantime? If so, quit.
        if (CurrentPackInventory.getBillingHelper(inventory) == null) return;

        if (result.isFailure()) {
            // A failed query shows the error, then reads the inventory file and returns without
            // touching prices, purchase times or the preference flag.
            inventory.showError(CurrentPackInventory.getContext(inventory).getString(R.string.failed_query_inv)+result);
            Log.i (CurrentPackInventory.getTag(), "Query inventory failed.");
            CurrentPackInventory.getLog().info("Query inventory failed.");

            try {
                // Any exception from reading the file or from the database work below is caught at
                // the end and only logged, so the user sees only the error shown above.
                ArrayList<String> sales = new InventoryFile().readInventoryFile();

                CurrentPackInventory.getDatabase(inventory).mBeginTransaction();
                // update the owned status of all the packs from the inventory file
                for (int j = 0; j < CurrentPackInventory.getPacks(inventory).size(); j++)
                { // go through all the packs
                    if (CurrentPackInventory.getPacks(inventory).get(j).getSku().length() > 0) { // if pack has SKU check inventory
                        boolean res = false;
                        // A linear search with exact, case-sensitive equals; for example, pack SKU
                        // "a" checked against ["b","a"] matches at k=1 and stops. An empty list
                        // leaves every pack not owned.
                        for (int k = 0; k < sales.size(); k++) { // for every pack check if it is on sales list
                            if (CurrentPackInventory.getPacks(inventory).get(j).getSku().equals(sales.get(k))) { // if so mark inventory OK
                                res = true;
                                break;
                            }
                        }
                        // The in-memory flag is set either way, but only a match is written to the
                        // database, as 1.
                        CurrentPackInventory.getPacks(inventory).get(j).setOwned(res);
                        String r = " not owned";
                        if (res) r = " is owned";
                        if (res) {
                            CurrentPackInventory.getDatabase(inventory).setOwned(CurrentPackInventory.getPacks(inventory).get(j).getSku(), res ? 1 : 0);
                            Log.i(CurrentPackInventory.getTag(), "Inventory file: updated db_current_atlas for currentPack " + CurrentPackInventory.getPacks(inventory).get(j).getSku() + r);
                            Log.i (CurrentPackInventory.getTag(), "Inventory file: currentPack " + CurrentPackInventory.getPacks(inventory).get(j).getSku() + r);
                            CurrentPackInventory.getLog().info("Inventory file: currentPack with sku "+ CurrentPackInventory.getPacks(inventory).get(j).getSku() + r);
                        }
                    }
                }
                CurrentPackInventory.getDatabase(inventory).mCommitTransaction();
                Log.i (CurrentPackInventory.getTag(), "Finished reading inventory file");
                CurrentPackInventory.getLog().info("Finished reading inventory file");

            } catch (Exception e) {
                // Only the message is logged; a null message is logged as the text null.
                Log.e(CurrentPackInventory.getTag(), ""+e.getMessage());
            }

            return;
        }
        Log.i (CurrentPackInventory.getTag(), "Query inventory was successful.");
        CurrentPackInventory.getLog().info("Query inventory was successful.");

        // On success, iab_refreshed_inventory in the default shared preferences is set to false,
        // and commit writes it synchronously before any pack is updated.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("iab_refreshed_inventory", false);
        editor.commit();


        // All database writes on the success path share this transaction, which is committed after
        // the loop.
        CurrentPackInventory.getDatabase(inventory).mBeginTransaction();
        // update the purchased status of all the inventory if successful
        for (int j = 0; j < CurrentPackInventory.getPacks(inventory).size(); j++) { // go through all the packs
            if (CurrentPackInventory.getPacks(inventory).get(j).getSku().length() > 0) { // if pack has SKU check purchase
                Purchase purchase = i.getPurchase(CurrentPackInventory.getPacks(inventory).get(j).getSku());
                // Owned requires both a purchase for the SKU and a passing verifyPurchase; a null
                // purchase short-circuits to false.
                boolean res = (purchase != null && inventory.verifyPurchase(purchase));
                CurrentPackInventory.getPacks(inventory).get(j).setOwned(res);
                String r = " not owned";
                if (res) r = " is owned";
                // Only owned results are written to the database; an unowned pack keeps its stored
                // owned value.
                if (res) {
                    CurrentPackInventory.getDatabase(inventory).setOwned(CurrentPackInventory.getPacks(inventory).get(j).getSku(), res ? 1 : 0);
                    Log.i (CurrentPackInventory.getTag(), "Inventory file: updated db_current_atlas for currentPack "+ CurrentPackInventory.getPacks(inventory).get(j).getSku()+ r);
                    Log.i (CurrentPackInventory.getTag(), "Current pack "+ CurrentPackInventory.getPacks(inventory).get(j).getSku()+ r+", db_current_atlas updated");
                    CurrentPackInventory.getLog().info("Current pack "+ CurrentPackInventory.getPacks(inventory).get(j).getSku()+ r+", db_current_atlas updated");
                }

                // A missing purchase means a time of 0, which is still stored on the pack and in
                // the database.
                long purchase_time = (purchase!=null ? purchase.getPurchaseTime() : 0);
                CurrentPackInventory.getPacks(inventory).get(j).setPurchase_time(purchase_time);

                CurrentPackInventory.getDatabase(inventory).setPurchaseTime(CurrentPackInventory.getPacks(inventory).get(j).getSku(), purchase_time);
                // A non-zero millisecond time is logged as a UTC date in day/month/year
                // hour:minute:second form.
                if (purchase_time > 0) {
                    DateTime pdt=new DateTime(purchase_time).withZone(DateTimeZone.UTC);
                    String text = org.joda.time.format.DateTimeFormat.forPattern("dd/MM/yyyy hh:mm:ss").print(pdt);
                    Log.i (CurrentPackInventory.getTag (), "Current pack purchased on " + text);
                    CurrentPackInventory.getLog().info("Current pack purchased on " + text);
                }

                if (i.getSkuDetails(CurrentPackInventory.getPacks(inventory).get(j).getSku()) != null) {
                    // The debug flag gates only the price logging; the price itself is stored on
                    // the pack and in the database regardless.
                    if (CurrentPackInventory.isDebugLogging(inventory)) {
                        Log.i(CurrentPackInventory.getTag(), "Current pack " + CurrentPackInventory.getPacks(inventory).get(j).getSku() + " price is " + i.getSkuDetails(CurrentPackInventory.getPacks(inventory).get(j).getSku()).getPrice());
                        CurrentPackInventory.getLog().info("Current pack "+ CurrentPackInventory.getPacks(inventory).get(j).getSku() + " price is "+ i.getSkuDetails(CurrentPackInventory.getPacks(inventory).get(j).getSku()).getPrice());
                    }
                    CurrentPackInventory.getPacks(inventory).get(j).setPrice(i.getSkuDetails(CurrentPackInventory.getPacks(inventory).get(j).getSku()).getPrice());
                    CurrentPackInventory.getDatabase(inventory).setPrice(CurrentPackInventory.getPacks(inventory).get(j).getSku(), i.getSkuDetails(CurrentPackInventory.getPacks(inventory).get(j).getSku()).getPrice());
                } else {
                    // Null SKU details leave the existing price in place on both the pack and the
                    // database.
                    Log.i(CurrentPackInventory.getTag(), "inventory.getSkuDetails() returned null for current pack " + CurrentPackInventory.getPacks(inventory).get(j).getSku());
                    CurrentPackInventory.getLog().info("inventory.getSkuDetails() returned null for current pack "+ CurrentPackInventory.getPacks(inventory).get(j).getSku());
                }
            }
        }
        // No UI refresh is triggered after the commit.
        CurrentPackInventory.getDatabase(inventory).mCommitTransaction();
        Log.i(CurrentPackInventory.getTag(), "Inventory query finished");
        CurrentPackInventory.getLog().info("Inventory query finished");
    }
}
