/*
 * Loads the offline-chart list from DB_offline_charts and asks an in-app billing helper about the
 * products tied to those charts. The protected constructor picks the billing key from the
 * "sailgrib_free_paid" preference and builds the helper. The public constructor then loads the
 * charts and starts the helper's setup with a ChartInventorySetupListener. That listener and the
 * query listener work through the static accessors; triggerQueryInventory leads to queryInventory,
 * which gathers every non-empty SKU and starts an asynchronous query. Billing errors are logged,
 * and messages containing "-1005" are logged as cancelled purchases.
 */
package com.valtarel.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabHelper.IabAsyncInProgressException;
import com.valtarel.iab_util.IabHelper.QueryInventoryFinishedListener;
import com.valtarel.iab_util.Purchase;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import unnamed.ChartInventorySetupListener;
import unnamed.ChartInventoryQueryListener;

public class ChartInventory {

    private static final String TAG = ChartInventory.class.getSimpleName();
    private static Logger logger = Logger.getLogger(ChartInventory.class);
    private ArrayList<OfflineChart> offlineCharts;
    private boolean setupFinished = false;
    private DB_offline_charts database;
    private IabHelper iabHelper;
    private Context context;

    public ChartInventory(boolean debug) {

        // The debug argument reaches only the database. From this constructor the billing helper's
        // debug logging is always off.
        this(SailGribApp.getAppContext(), false);

        database = new DB_offline_charts(debug);
        // The charts are loaded before startSetup below, so they already exist when the setup
        // listener triggers a query.
        offlineCharts = database.getOfflineCharts("");

        Log.i(TAG, "Starting setup.");
        logger.info("Starting setup.");

        iabHelper.startSetup(new ChartInventorySetupListener(this));
    }

    /** The billing helper of the app's version; a subclass (CurrentPackInventory) starts its own setup. */
    protected ChartInventory(Context context, boolean debugLogging) {

        this.context = context;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is stored as a string. "0" selects the free key and any other number the
        // paid key. A non-numeric value makes parseInt throw.
        int version = Integer.parseInt(prefs.getString("sailgrib_free_paid", "0"));

        Log.i(TAG, "Creating In App Billing helper.");
        logger.info("Creating In App Billing helper.");

        if (version == 0) {
            iabHelper = new IabHelper(context, SailGribApp.getBase64PublicKeyFree());
        } else {
            iabHelper = new IabHelper(context, SailGribApp.getBase64PublicKeyPaid());
        }

        iabHelper.enableDebugLogging(debugLogging);
    }

    /**
     * The field initializer runs inside the protected constructor before its body. The listener
     * therefore exists before startSetup is called.
     */
    QueryInventoryFinishedListener queryListener = new ChartInventoryQueryListener(this);


    private void queryInventory() {

        // For charts with SKUs "a", "" and "b", the list becomes [a, b].
        ArrayList<String> list = new ArrayList<String>();

        for (int i = 0; i < offlineCharts.size(); i++) {
            if (offlineCharts.get(i).getSku().length() > 0) {

                list.add(offlineCharts.get(i).getSku());
            }
        }
        queryInventory(list, queryListener);
    }

    /** Asks the billing helper for the SKUs' purchases and details (also for CurrentPackInventory). */
    protected void queryInventory(ArrayList<String> list, QueryInventoryFinishedListener queryListener) {
        Log.i(TAG, "Querying items for sale with details.");
        logger.info("Querying items for sale with details.");

        // If the helper already has an asynchronous operation running, it throws. The query is
        // then dropped and only logged.
        try {
            iabHelper.queryInventoryAsync(true, list, null, queryListener);
        } catch (IabAsyncInProgressException e) {
            logBillingError(context.getString(R.string.error_qurying_inventory));

        }
    }

    public boolean verifyPurchase(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();

        return true;
    }

    public void logBillingError(String s) {
        Log.e(TAG, "" + s);

        // This is a plain substring test on the message text.
        if (s.contains("-1005")) {
            Log.i(TAG, context.getString(R.string.error_purchase_cancelled));
            logger.info(context.getString(R.string.error_purchase_cancelled));
        } else {
            Log.i(TAG, context.getString(R.string.error) + s);
            logger.info(context.getString(R.string.error) + s);
        }
    }

    // Accessors for the setup and query listeners
    public static String getTag() {
        return TAG;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static Context getContext(ChartInventory inventory) {
        return inventory.context;
    }

    public static DB_offline_charts getDatabase(ChartInventory inventory) {
        return inventory.database;
    }

    public static IabHelper getIabHelper(ChartInventory inventory) {
        return inventory.iabHelper;
    }

    public static ArrayList<OfflineChart> getOfflineCharts(ChartInventory inventory) {
        return inventory.offlineCharts;
    }

    public static boolean isSetupFinished(ChartInventory inventory) {
        return inventory.setupFinished;
    }

    /**
     * This gives the listeners access to the private query step.
     */
    public static void triggerQueryInventory(ChartInventory inventory) {
        inventory.queryInventory();
    }

}
