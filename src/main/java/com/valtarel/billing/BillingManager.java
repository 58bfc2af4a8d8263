package com.valtarel.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.BillingSetupListener;
import unnamed.BillingSetupFinishedRunnable;
import unnamed.ConsumeResponseForwarder;
import unnamed.ConsumeRunnable;
import unnamed.BillingFlowRunnable;
import unnamed.PurchaseQueryRunnable;
import unnamed.ReplaceSkuBillingFlowRunnable;
import unnamed.SkuDetailsQueryRunnable;

/**
 * Handles many of the details of setting up an In-app Billing integration.
 *
 * <p>Upon creation, this object will create a {@link BillingClient} object and
 * connect it.
 */

public class BillingManager implements PurchasesUpdatedListener
{
    private static final String TAG = BillingManager.class.getSimpleName();

    // SKU lists per billing type
    private static final HashMap<String, List<String>> SKUS;
    private static String emptyString = "";
    private final BillingManager$BillingUpdatesListener updatesListener;
    private final Activity activity;
    private final List<Purchase> purchaseList = new ArrayList<>();
    private final BillingClient billingClient;
    private boolean isServiceConnected;
    private Set<String> tokensToBeConsumed;
    
    static {
        SKUS = new HashMap();
        SKUS.put(BillingClient.SkuType.INAPP, Arrays.asList(SailGribApp.getInappSkus()));
        SKUS.put(BillingClient.SkuType.SUBS, Arrays.asList(SailGribApp.getSubSkus()));
    }

    // Accessors for the helper classes working on this manager
    public static BillingManager$BillingUpdatesListener getUpdatesListener(BillingManager manager)
    {
        return manager.updatesListener;
    }

    public static String getLogTag()
    {
        return TAG;
    }

    public static void forwardPurchasesResult(BillingManager manager, Purchase.PurchasesResult result)
    {
        manager.processPurchasesResult(result);
    }

    public static BillingClient getBillingClient(BillingManager manager)
    {
        return manager.billingClient;
    }

    public static Activity getActivity(BillingManager manager)
    {
        return manager.activity;
    }

    /**
     * Creates a new instance and initializes the Billing client.
     *
     * @param activity the host activity
     * @param listener the listener for the setup process and updates
     */
    public BillingManager(Activity activity, final BillingManager$BillingUpdatesListener listener)
    {
        this.activity = activity;
        updatesListener = listener;

        billingClient = BillingClient.newBuilder(this.activity).setListener(this).build();

        // Start setup once the client is connected.
        runWhenReady(new BillingSetupFinishedRunnable(this));
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases)
    {
        Log.i(TAG, "onPurchasesUpdated() response: " + resultCode);
        if(resultCode == BillingClient.BillingResponse.OK)
        {
            for(Purchase purchase : purchases)
            {
                recordPurchase(purchase);
            }

            updatesListener.onPurchasesUpdated(purchaseList);
        }
        else if(resultCode == BillingClient.BillingResponse.USER_CANCELED)
        {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        }
        else
        {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    private void recordPurchase(Purchase purchase)
    {
        Log.d(TAG, "Got a purchase: " + purchase);
        purchaseList.add(purchase);
    }

    /**
     * Start a purchase flow
     */
    public void startPurchaseFlow(final String skuId, final String billingType)
    {
        runWhenReady(new BillingFlowRunnable(this, billingType, skuId));
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void startPurchaseFlow(final String skuId, final ArrayList<String> oldSkus,
                                  final String billingType)
    {
        runWhenConnected(new ReplaceSkuBillingFlowRunnable(this, oldSkus, skuId, billingType));
    }

    private void runWhenReady(Runnable executeWhenReady)
    {
        if(billingClient.isReady())
        {
            if(executeWhenReady != null)
            {
                executeWhenReady.run();
            }
        }
        else
        {
            billingClient.startConnection(new BillingSetupListener(this, executeWhenReady));
        }
    }

    /**
     * Query the SKU details of the given type once the client is ready
     */
    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener)
    {
        runWhenReady(new SkuDetailsQueryRunnable(this, skuList, itemType, listener));
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases()
    {
        runWhenConnected(new PurchaseQueryRunnable(this));
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    public boolean areSubscriptionsSupported()
    {
        int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if(responseCode != BillingClient.BillingResponse.OK)
        {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponse.OK;
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void processPurchasesResult(final Purchase.PurchasesResult purchases)
    {
        if(billingClient == null || purchases.getResponseCode() != BillingClient.BillingResponse.OK)
        {
            Log.w(TAG, "Billing client was null or result code (" + purchases.getResponseCode()
                  + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        // Replace the recorded purchases with the queried ones
        purchaseList.clear();
        onPurchasesUpdated(BillingClient.BillingResponse.OK, purchases.getPurchasesList());
    }

    /**
     * Clean up the client - and don't forget to call this to release resources!
     */
    public void destroy()
    {
        try
        {
            billingClient.endConnection();
        }
        catch(IllegalArgumentException e)
        {
            Log.e(TAG, " " + e.getMessage());
        }
    }

    // Runs directly when connected, otherwise after the client is ready
    private void runWhenConnected(Runnable executeWhenConnected)
    {
        if(isServiceConnected)
        {
            executeWhenConnected.run();
        }
        else
        {
            runWhenReady(executeWhenConnected);
        }
    }

    /**
     * Consumes an in-app purchase.
     *
     * @param purchaseToken token from the purchase we want to consume
     */
    public void consumeAsync(final String purchaseToken)
    {
        // If we've already scheduled to consume this token - no action is needed
        if(tokensToBeConsumed == null)
        {
            tokensToBeConsumed = new HashSet<>();
        }
        else if(tokensToBeConsumed.contains(purchaseToken))
        {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        tokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseForwarder onConsumeListener = new ConsumeResponseForwarder(this);

        // Creating a runnable from the request to run it once connected
        Runnable consumeRequest = new ConsumeRunnable(this, purchaseToken, onConsumeListener);

        runWhenConnected(consumeRequest);
    }

    /**
     * Returns a pre-defined list of SKUs for the given @BillingClient SkuType.
     *
     * @param billingType @BillingClient SkuType: INAPP or SUBS
     */
    public List<String> getSkus(String billingType)
    {
        return SKUS.get(billingType);
    }

    /**
     * Returns a list of purchases made. The list is restored during the {@link #queryPurchases()}
     */
    public List<Purchase> getPurchases()
    {
        return purchaseList;
    }
}
