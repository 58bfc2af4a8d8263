package com.valtarel.current_atlas;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabHelper.IabAsyncInProgressException;
import com.valtarel.iab_util.Purchase;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import unnamed.CurrentPackInventoryQueryListener;
import unnamed.PackInventorySetupListener;

/**
 * Brings the owned state, purchase time and price of the current atlas packs up to date from the
 * in-app billing inventory, as ChartInventory does for the charts. When billing cannot be set up,
 * the setup listener falls back on the local inventory file.
 */
public class CurrentPackInventory {

    private static final String TAG = CurrentPackInventory.class.getSimpleName();
    private static Logger logger = Logger.getLogger(CurrentPackInventory.class);
    private ArrayList<CurrentPack> packs;
    private DB_Current_atlas database;
    private IabHelper iabHelper;
    private Context context;
    private boolean debugLogging;

    public CurrentPackInventory(boolean debug) {

        this.debugLogging = debug;
        this.context = SailGribApp.getAppContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int version = Integer.parseInt(prefs.getString("sailgrib_free_paid", "0"));

        // uses the database handle already opened by the caller
        database = new DB_Current_atlas();
        packs = database.getCurrentPacksLike("", "", true);

        Log.i(TAG, "Creating In App Billing helper.");
        logger.info("Creating In App Billing helper.");

        if (version == 0) {
            iabHelper = new IabHelper(context, SailGribApp.getBase64PublicKeyFree());
        } else {
            iabHelper = new IabHelper(context, SailGribApp.getBase64PublicKeyPaid());
        }

        iabHelper.enableDebugLogging(debug);

        Log.i(TAG, "Starting setup.");
        logger.info("Starting setup.");

        iabHelper.startSetup(new PackInventorySetupListener(this));
    }

    IabHelper.QueryInventoryFinishedListener queryListener = new CurrentPackInventoryQueryListener(this);

    private void queryInventory() {

        ArrayList<String> list = new ArrayList<String>();

        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).getSku().length() > 0) {
                list.add(packs.get(i).getSku());
            }
        }
        Log.i(TAG, "Querying items for sale with details.");
        logger.info("Querying items for sale with details.");

        try {
            iabHelper.queryInventoryAsync(true, list, null, queryListener);
        } catch (IabAsyncInProgressException e) {
            showError(context.getString(R.string.error_qurying_inventory));
        }
    }

    public boolean verifyPurchase(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();

        return true;
    }

    public void showMessage(String message) {
        Log.i(TAG, "" + message);
        logger.info(message);
    }

    public void showError(String message) {
        Log.e(TAG, "" + message);
        logger.error(message);
    }

    // Accessors for the setup and query listeners
    public static String getTag() {
        return TAG;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static Logger getLog() {
        return logger;
    }

    public static Context getContext(CurrentPackInventory inventory) {
        return inventory.context;
    }

    public static DB_Current_atlas getDbHelper(CurrentPackInventory inventory) {
        return inventory.database;
    }

    public static DB_Current_atlas getDatabase(CurrentPackInventory inventory) {
        return inventory.database;
    }

    public static IabHelper getIabHelper(CurrentPackInventory inventory) {
        return inventory.iabHelper;
    }

    public static IabHelper getBillingHelper(CurrentPackInventory inventory) {
        return inventory.iabHelper;
    }

    public static ArrayList<CurrentPack> getPacks(CurrentPackInventory inventory) {
        return inventory.packs;
    }

    public static boolean isDebugLogging(CurrentPackInventory inventory) {
        return inventory.debugLogging;
    }

    public static void startInventoryQuery(CurrentPackInventory inventory) {
        inventory.queryInventory();
    }
}
