package com.valtarel.current_atlas;

import android.util.Log;

import com.valtarel.chart.ChartInventory;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import unnamed.CurrentPackInventoryQueryListener;
import unnamed.PackInventorySetupListener;

/**
 * Brings the owned state, purchase time and price of the current atlas packs up to date from the
 * in-app billing inventory, with ChartInventory's billing helper and query. When billing cannot be
 * set up, the setup listener falls back on the local inventory file.
 */
public class CurrentPackInventory extends ChartInventory {

    private static final String TAG = CurrentPackInventory.class.getSimpleName();
    private static Logger logger = Logger.getLogger(CurrentPackInventory.class);
    private ArrayList<CurrentPack> packs;
    private DB_Current_atlas database;
    private boolean debugLogging;

    public CurrentPackInventory(boolean debug) {

        super(SailGribApp.getAppContext(), debug);
        this.debugLogging = debug;

        // uses the database handle already opened by the caller
        database = new DB_Current_atlas();
        packs = database.getCurrentPacksLike("", "", true);

        Log.i(TAG, "Starting setup.");
        logger.info("Starting setup.");

        getIabHelper(this).startSetup(new PackInventorySetupListener(this));
    }

    IabHelper.QueryInventoryFinishedListener queryListener = new CurrentPackInventoryQueryListener(this);

    private void queryInventory() {

        ArrayList<String> list = new ArrayList<String>();

        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).getSku().length() > 0) {
                list.add(packs.get(i).getSku());
            }
        }
        queryInventory(list, queryListener);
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

    public static DB_Current_atlas getDbHelper(CurrentPackInventory inventory) {
        return inventory.database;
    }

    public static DB_Current_atlas getDatabase(CurrentPackInventory inventory) {
        return inventory.database;
    }

    public static IabHelper getBillingHelper(CurrentPackInventory inventory) {
        return getIabHelper(inventory);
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
