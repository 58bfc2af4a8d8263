/*
 * Handles the result of a billing inventory query for the purchase screen. In one database
 * transaction it copies each SKU-bearing pack's verified ownership, purchase time and price from
 * the returned inventory into the in-memory pack list and the database, then refreshes the UI. All
 * state it reads and writes belongs to the activity it was built with, reached through static
 * accessors on that activity's class.
 */
package unnamed;

import android.util.Log;

import com.valtarel.current_atlas.CurrentPackPurchaseActivity;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabResult;
import com.valtarel.iab_util.Inventory;
import com.valtarel.iab_util.Purchase;
import com.valtarel.paid.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ActivityInventoryListener implements IabHelper.QueryInventoryFinishedListener {

    /**
     * Activity whose billing helper, pack list, database and UI this listener reads and updates;
     * set once in the constructor.
     */
    final CurrentPackPurchaseActivity activity;

    public ActivityInventoryListener(CurrentPackPurchaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs when an inventory query finishes. The two early returns below leave the packs, the
     * database and the UI untouched.
     */
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.i(CurrentPackPurchaseActivity.getTag(),"Query inventory finished.");
        CurrentPackPurchaseActivity.getLog().info("Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (CurrentPackPurchaseActivity.getBillingHelper(activity) == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            // The message is the localized text with the result's string form appended, and no UI
            // refresh follows a failure.
            activity.showError(CurrentPackPurchaseActivity.getAppContext(activity).getString(R.string.failed_query_inv)+result);
            return;
        }
        Log.i(CurrentPackPurchaseActivity.getTag(),"Query inventory was successful.");
        CurrentPackPurchaseActivity.getLog().info("Query inventory was successful.");

        // Every database write for all packs happens between this begin and the commit after the
        // loop.
        CurrentPackPurchaseActivity.getDatabase(activity).mBeginTransaction();

        // update the purchased status of all the inventory if successful
        for (int j = 0; j < CurrentPackPurchaseActivity.getPacks(activity).size(); j++) { // go through all the packs
            // Packs with an empty SKU are skipped entirely, so they keep whatever owned flag, time
            // and price they had.
            if (CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku().length() > 0) { // if pack has SKU check purchase
                Purchase purchase = inventory.getPurchase(CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku());
                // A pack counts as owned only when the inventory holds a purchase for its SKU and
                // the activity verifies it; a null purchase gives false without calling
                // verifyPurchase.
                boolean res = (purchase != null && activity.verifyPurchase(purchase));
                CurrentPackPurchaseActivity.getPacks(activity).get(j).setOwned(res);
                String r = " not owned";
                if (res) {
                    r = " is owned";
                    // Only owned packs are written here, and res is always true at this point, so
                    // 1 is stored; an unowned result changes the in-memory pack but not its stored
                    // owned flag.
                    CurrentPackPurchaseActivity.getDatabase(activity).setOwned(CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku(), res ? 1 : 0);
                    Log.i (CurrentPackPurchaseActivity.getTag(),"Inventory file: updated db_current_atlas for currentPack " + CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku() + r);
                }
                Log.i (CurrentPackPurchaseActivity.getTag(),"Current pack "+ CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku()+ r);
                CurrentPackPurchaseActivity.getLog().info("Current pack "+ CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku()+ r);

                // With no purchase the time is 0, and that 0 is still written to the pack and the
                // database, replacing any earlier time.
                long purchase_time = (purchase!=null ? purchase.getPurchaseTime() : 0);
                CurrentPackPurchaseActivity.getPacks(activity).get(j).setPurchase_time(purchase_time);

                CurrentPackPurchaseActivity.getDatabase(activity).setPurchaseTime(CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku(), purchase_time);
                // A time of 0 skips the date log; otherwise the millisecond time is printed as UTC
                // in day/month/year form.
                if (purchase_time > 0) {
                    DateTime pdt=new DateTime(purchase_time).withZone(DateTimeZone.UTC);
                    String text = org.joda.time.format.DateTimeFormat.forPattern("dd/MM/yyyy hh:mm:ss").print(pdt);
                    Log.i (CurrentPackPurchaseActivity.getTag (), "Current pack purchased on " + text);
                    CurrentPackPurchaseActivity.getLog().info("Current pack purchased on " + text);

                }

                // When SKU details exist, their price is stored on both the pack and the database;
                // when they are null, only a log line is written and the old price stays.
                if (inventory.getSkuDetails(CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku()) != null) {
                    Log.i (CurrentPackPurchaseActivity.getTag(),"Current pack " + CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku()+" price is "+inventory.getSkuDetails(CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku()).getPrice());
                    CurrentPackPurchaseActivity.getLog().info("Current pack "+ CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku() + " price is "+ inventory.getSkuDetails(CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku()).getPrice());
                    CurrentPackPurchaseActivity.getPacks(activity).get(j).setPrice(inventory.getSkuDetails(CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku()).getPrice());
                    CurrentPackPurchaseActivity.getDatabase(activity).setPrice(CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku(), inventory.getSkuDetails(CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku()).getPrice());
                } else {
                    Log.i (CurrentPackPurchaseActivity.getTag (), "inventory.getSkuDetails() returned null for current pack "+ CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku());
                    CurrentPackPurchaseActivity.getLog().info("inventory.getSkuDetails() returned null for current pack "+ CurrentPackPurchaseActivity.getPacks(activity).get(j).getSku());
                }
            }
        }
        // The commit comes after every pack is processed, so updateUi runs with the in-memory
        // packs already updated.
        CurrentPackPurchaseActivity.getDatabase(activity).mCommitTransaction();
        activity.updateUi();

        Log.i (CurrentPackPurchaseActivity.getTag(), "Initial inventory query finished; enabling main UI.");
        CurrentPackPurchaseActivity.getLog().info("Initial inventory query finished; enabling main UI.");
    }
}
