/*
 * Wraps the in-app billing service for one owner. startSetup binds to the service, and
 * BillingConnection checks billing support and marks setup done. After that, calls either report
 * back at once (queryInventory, consume) or run asynchronously (launchPurchaseFlow,
 * queryInventoryAsync). The asynchronous ones share the asyncInProgress flag, which is set by
 * flagStartAsync and cleared by flagEndAsync. Purchases are parsed into Purchase objects and
 * checked by verifyPurchase. dispose unbinds the service, and after it every checked call throws
 * IllegalStateException.
 */
package com.valtarel.iab_util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import unnamed.InventoryQueryRunnable;

/**
 * Provides convenience methods for in-app billing (billing API version 3). Create one instance per
 * activity or object, call startSetup() and wait for its listener before any other call, and dispose
 * of it when done. Asynchronous operations run one at a time; starting a second one while the first
 * runs throws IabAsyncInProgressException. Purchases whose signature does not verify against the
 * app's public key are not counted as owned.
 */
public class IabHelper {
   // Billing response codes
   public static final int BILLING_RESPONSE_RESULT_OK = 0;
   /**
    * Also the code startSetup reports when the service cannot be bound.
    */
   public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

   // IAB helper error codes
   public static final int IABHELPER_ERROR_BASE = -1000;
   /**
    * Helper codes lie below IABHELPER_ERROR_BASE, and getResponseDesc finds their text by their
    * distance from it.
    */
   public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
   public static final int IABHELPER_BAD_RESPONSE = -1002;
   public static final int IABHELPER_VERIFICATION_FAILED = -1003;
   public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
   public static final int IABHELPER_USER_CANCELLED = -1005;
   public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
   public static final int IABHELPER_MISSING_TOKEN = -1007;
   public static final int IABHELPER_UNKNOWN_ERROR = -1008;
   public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

   // Keys for the responses from the billing service
   public static final String RESPONSE_CODE = "RESPONSE_CODE";
   public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
   public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
   public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
   public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
   public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
   public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
   public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
   /**
    * queryPurchases keeps asking the service while a response carries this token.
    */
   public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

   // Item types
   public static final String ITEM_TYPE_INAPP = "inapp";
   public static final String ITEM_TYPE_SUBS = "subs";

   // some fields on the getSkuDetails response bundle
   public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

   private static final String TAG = "IabHelper";
   /**
    * Passed as the API version in every call to the service.
    */
   private static final int API_VERSION = 3;
   private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
   /**
    * The bind intent is limited to this package, so only that package's service can answer it.
    */
   private static final String BILLING_PACKAGE = "com.android.vending";

   boolean debugLog = false;
   /**
    * Becomes true only in onServiceConnected, after in-app billing is reported as supported.
    * dispose sets it back to false.
    */
   boolean setupDone = false;
   /** Set by dispose(); the query and consume runnables stop reporting once it is set. */
   public boolean disposed = false;
   /**
    * Set by disposeWhenFinished while an operation runs; flagEndAsync then disposes.
    */
   boolean disposeAfterAsync = false;
   boolean subscriptionsSupported = false;
   /**
    * Read and written only in the synchronized flag methods and disposeWhenFinished.
    * asyncOperation names the running operation for messages.
    */
   boolean asyncInProgress = false;
   String asyncOperation = "";

   Context context;
   /**
    * Null until the service connects, and null again after a disconnect or dispose.
    */
   IInAppBillingService service;
   ServiceConnection serviceConn;
   /**
    * Set when a purchase is launched. handleActivityResult answers only results with this code.
    */
   int requestCode;
   String purchasingItemType;
   String signatureBase64;
   OnIabPurchaseFinishedListener purchaseListener;

   /**
    * @param ctx the context (an Activity or the application)
    * @param base64PublicKey the app's public key, to verify the signatures of purchases
    */
   public IabHelper(final Context ctx, final String base64PublicKey) {
      // Keeps the application context, not the given one, until dispose sets it to null.
      context = ctx.getApplicationContext();
      signatureBase64 = base64PublicKey;
   }

   public void enableDebugLogging(final boolean enable) {
      checkNotDisposed();
      debugLog = enable;
   }

   /**
    * Binds to the billing service and checks that billing version 3 is supported. The listener is
    * called once, with the outcome, on the main thread.
    */
   public void startSetup(final OnIabSetupFinishedListener listener) {
      checkNotDisposed();
      // Setup runs once per helper; a second call throws.
      if (setupDone) {
         throw new IllegalStateException("IAB helper is already set up.");
      }
      logDebug("Starting in-app billing setup.");
      serviceConn = new BillingConnection(listener);
      final Intent serviceIntent = new Intent(BIND_ACTION);
      serviceIntent.setPackage(BILLING_PACKAGE);
      boolean bound = false;
      // A SecurityException is logged and handled like a failed bind.
      try {
         bound = context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
      } catch (final SecurityException e) {
         Log.w(TAG, "Binding to the billing service refused: " + e.getMessage());
      }
      // On failure, the listener is called at once on the caller's thread with the
      // billing-unavailable code, and serviceConn is cleared so dispose does not unbind it.
      if (!bound) {
         serviceConn = null;
         if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                  "Billing service unavailable on device."));
         }
      }
   }

   /** Releases the billing service. The helper cannot be used after this. */
   public void dispose() {
      logDebug("Disposing.");
      setupDone = false;
      if (serviceConn != null) {
         // unbindService throws IllegalArgumentException when the connection is no longer bound;
         // that case is ignored.
         try {
            context.unbindService(serviceConn);
         } catch (final IllegalArgumentException e) {
            // not bound any more
         }
      }
      // From here on, checkNotDisposed makes every checked call throw.
      disposed = true;
      context = null;
      serviceConn = null;
      service = null;
      purchaseListener = null;
   }

   /** Disposes now, or when the running asynchronous operation ends. */
   public synchronized void disposeWhenFinished() {
      // Synchronized like the flag methods, so the check and the deferral cannot interleave with
      // flagEndAsync.
      if (asyncInProgress) {
         logDebug("Will dispose after async operation finishes.");
         disposeAfterAsync = true;
      } else {
         dispose();
      }
   }

   /**
    * Starts the purchase of an in-app product. The outcome reaches the listener through
    * handleActivityResult(), or at once when the purchase cannot be started.
    */
   public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode,
         final OnIabPurchaseFinishedListener listener, final String extraData) throws IabAsyncInProgressException {
      checkNotDisposed();
      checkSetupDone("launchPurchaseFlow");
      // The busy flag is set before the remote call. Every failure path below clears it again. On
      // success it stays set until handleActivityResult.
      flagStartAsync("launchPurchaseFlow");
      try {
         logDebug("Constructing buy intent for " + sku);
         final Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
               ITEM_TYPE_INAPP, extraData);
         // A bundle without a response code counts as OK (see getResponseCodeFromBundle).
         final int response = getResponseCodeFromBundle(buyIntentBundle);
         if (response != BILLING_RESPONSE_RESULT_OK) {
            Log.w(TAG, "Unable to buy item, Error response: " + getResponseDesc(response));
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
         }
         final PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
         this.requestCode = requestCode;
         purchaseListener = listener;
         // Only in-app products are bought here; handleActivityResult uses this type to build the
         // Purchase.
         purchasingItemType = ITEM_TYPE_INAPP;
         act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
      } catch (final SendIntentException e) {
         Log.e(TAG, "SendIntentException while launching purchase flow for sku " + sku);
         flagEndAsync();
         if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
         }
      } catch (final RemoteException e) {
         Log.e(TAG, "RemoteException while launching purchase flow for sku " + sku);
         flagEndAsync();
         if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                  "Remote exception while starting purchase flow"), null);
         }
      }
   }

   /**
    * Hands the result of the purchase activity to the purchase listener. Returns false when the
    * request code is not the purchase's (the result is then not for this helper).
    */
   public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
      // Checked before the disposed check, so results with another request code return false even
      // after dispose.
      if (requestCode != this.requestCode) return false;
      checkNotDisposed();
      checkSetupDone("handleActivityResult");
      // The asynchronous operation ends here, whatever the outcome below.
      flagEndAsync();
      final OnIabPurchaseFinishedListener listener = purchaseListener;
      IabResult result;
      if (data == null) {
         result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
         if (listener != null) listener.onIabPurchaseFinished(result, null);
         return true;
      }
      final int responseCode = getResponseCodeFromIntent(data);
      final String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
      final String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
      // Outcomes: RESULT_OK with code 0 goes on to parsing and verification. RESULT_OK with
      // another code reports that code. RESULT_CANCELED reports -1005. Any other result code
      // reports -1006.
      if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
         if (purchaseData == null || dataSignature == null) {
            result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
            if (listener != null) listener.onIabPurchaseFinished(result, null);
            return true;
         }
         final Purchase purchase;
         try {
            purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
         } catch (final JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            if (listener != null) listener.onIabPurchaseFinished(result, null);
            return true;
         }
         // On a failed signature, the listener still receives the parsed Purchase, together with
         // the -1003 error.
         if (!verifyPurchase(purchaseData, dataSignature)) {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku "
                  + purchase.getSku());
            if (listener != null) listener.onIabPurchaseFinished(result, purchase);
            return true;
         }
         if (listener != null) listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
      } else if (resultCode == Activity.RESULT_OK) {
         if (listener != null) listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
      } else if (resultCode == Activity.RESULT_CANCELED) {
         if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
      } else {
         if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                  "Unknown purchase response."), null);
         }
      }
      return true;
   }

   /**
    * Reads the owned purchases and, when asked, the store details of the owned products and of the
    * extra products named. Runs on the caller's thread (it talks to the billing service).
    */
   public Inventory queryInventory(final boolean querySkuDetails, final List<String> moreItemSkus,
         final List<String> moreSubsSkus) throws IabException {
      checkNotDisposed();
      checkSetupDone("queryInventory");
      try {
         // Fills one Inventory in this order: owned in-app items, their details, then owned
         // subscriptions and their details when subscriptions are supported. The first code that
         // is not OK stops the query with an IabException carrying that code.
         final Inventory inv = new Inventory();
         int r = queryPurchases(inv, ITEM_TYPE_INAPP);
         if (r != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(r, "Error refreshing inventory (querying owned items).");
         }
         if (querySkuDetails) {
            r = querySkuDetails(ITEM_TYPE_INAPP, inv, moreItemSkus);
            if (r != BILLING_RESPONSE_RESULT_OK) {
               throw new IabException(r, "Error refreshing inventory (querying prices of items).");
            }
         }
         if (subscriptionsSupported) {
            r = queryPurchases(inv, ITEM_TYPE_SUBS);
            if (r != BILLING_RESPONSE_RESULT_OK) {
               throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
            }
            if (querySkuDetails) {
               r = querySkuDetails(ITEM_TYPE_SUBS, inv, moreSubsSkus);
               if (r != BILLING_RESPONSE_RESULT_OK) {
                  throw new IabException(r, "Error refreshing inventory (querying prices of subscriptions).");
               }
            }
         }
         return inv;
      } catch (final RemoteException e) {
         throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
      } catch (final JSONException e) {
         throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
      }
   }

   /**
    * Runs queryInventory() on a background thread; the listener hears the outcome on the main thread.
    */
   public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
         final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
         throws IabAsyncInProgressException {
      checkNotDisposed();
      checkSetupDone("queryInventory");
      // Throws IabAsyncInProgressException when another operation is running, before any thread
      // starts.
      flagStartAsync("refresh inventory");
      // The handler is bound to the main looper here and handed to the runnable with the listener.
      final Handler handler = new Handler(Looper.getMainLooper());
      new Thread(new InventoryQueryRunnable(this, querySkuDetails, moreItemSkus, moreSubsSkus, listener, handler))
            .start();
   }

   /** Consumes an owned in-app product so that it can be bought again. */
   public void consume(final Purchase itemInfo) throws IabException {
      checkNotDisposed();
      checkSetupDone("consume");
      // Only in-app items can be consumed; subscriptions throw -1010.
      if (!itemInfo.getItemType().equals(ITEM_TYPE_INAPP)) {
         throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + itemInfo.getItemType()
               + "' can't be consumed.");
      }
      try {
         final String token = itemInfo.getToken();
         final String sku = itemInfo.getSku();
         // A null or empty token throws -1007 without calling the service.
         if (token == null || token.equals("")) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku + " "
                  + itemInfo);
         }
         final int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
         if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error consuming sku " + sku);
         }
         logDebug("Successfully consumed sku: " + sku);
      } catch (final RemoteException e) {
         throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: "
               + itemInfo, e);
      }
   }

   /** Ends the running asynchronous operation (and disposes if that was asked meanwhile). */
   public void endAsyncOperation() {
      // A public entry to the package-private flagEndAsync, for code outside this package.
      flagEndAsync();
   }

   /** Returns a human-readable description of a billing or helper response code. */
   public static String getResponseDesc(final int code) {
      // Each entry has the form "code:text". Billing codes are looked up by their value as an
      // index.
      final String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
            + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
      final String[] iabhelperMsgs = ("0:OK/-1001:Remote exception during initialization/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/"
            + "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
            + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
      // Helper codes are looked up by their distance from the base. For example, -1003 gives index
      // 3, "-1003:Purchase signature verification failed". -1011 gives index 11, which is past the
      // end, so the text is "-1011:Unknown IAB Helper Error". A billing code of 9 or -5 gives
      // "9:Unknown" or "-5:Unknown".
      if (code <= IABHELPER_ERROR_BASE) {
         final int index = IABHELPER_ERROR_BASE - code;
         if (index >= 0 && index < iabhelperMsgs.length) {
            return iabhelperMsgs[index];
         }
         return code + ":Unknown IAB Helper Error";
      } else if (code < 0 || code >= iabMsgs.length) {
         return code + ":Unknown";
      }
      return iabMsgs[code];
   }

   int getResponseCodeFromBundle(final Bundle b) {
      // A null bundle or a missing code counts as OK.
      final Object o = b == null ? null : b.get(RESPONSE_CODE);
      if (o == null) {
         return BILLING_RESPONSE_RESULT_OK;
      } else if (o instanceof Integer) {
         return ((Integer) o).intValue();
      } else if (o instanceof Long) {
         // A Long is narrowed to int. Any other type throws a RuntimeException.
         return (int) ((Long) o).longValue();
      }
      throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
   }

   int getResponseCodeFromIntent(final Intent i) {
      return getResponseCodeFromBundle(i.getExtras());
   }

   /**
    * Reads owned items page by page until the continuation token is empty. A code that is not OK,
    * or a page missing any of the three lists, ends the query with that code.
    */
   int queryPurchases(final Inventory inv, final String itemType) throws JSONException, RemoteException {
      String continueToken = null;
      do {
         final Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
         final int response = getResponseCodeFromBundle(ownedItems);
         if (response != BILLING_RESPONSE_RESULT_OK) {
            logDebug("getPurchases() failed: " + getResponseDesc(response));
            return response;
         }
         if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST) || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
               || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
            Log.e(TAG, "Bundle returned from getPurchases() doesn't contain required fields.");
            return IABHELPER_BAD_RESPONSE;
         }
         final ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
         final ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
         // The data and signature lists match by index. Only purchases whose signature verifies
         // are added to the inventory; the others are logged and skipped.
         for (int i = 0; i < purchaseDataList.size(); ++i) {
            final String purchaseData = purchaseDataList.get(i);
            final String signature = signatureList.get(i);
            if (verifyPurchase(purchaseData, signature)) {
               inv.addPurchase(new Purchase(itemType, purchaseData, signature));
            } else {
               Log.w(TAG, "Purchase signature verification FAILED; the purchase is not counted.");
            }
         }
         continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
      } while (!TextUtils.isEmpty(continueToken));
      return BILLING_RESPONSE_RESULT_OK;
   }

   int querySkuDetails(final String itemType, final Inventory inv, final List<String> moreSkus)
         throws RemoteException, JSONException {
      // Asks for the owned SKUs of this type plus the extra SKUs, each listed once, owned ones
      // first.
      final ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus(itemType));
      if (moreSkus != null) {
         for (final String sku : moreSkus) {
            if (!skuList.contains(sku)) skuList.add(sku);
         }
      }
      // the service answers at most 20 products per call
      for (int from = 0; from < skuList.size(); from += 20) {
         // Batches of at most 20. For example, 45 SKUs give the ranges 0–19, 20–39 and 40–44.
         final ArrayList<String> batch = new ArrayList<String>(skuList.subList(from, Math.min(from + 20, skuList.size())));
         final Bundle querySkus = new Bundle();
         querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, batch);
         final Bundle skuDetails = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, querySkus);
         // With no details list, a code that is not OK is returned; otherwise the code is -1002.
         // Either way, the remaining batches are not queried.
         if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
            final int response = getResponseCodeFromBundle(skuDetails);
            if (response != BILLING_RESPONSE_RESULT_OK) {
               logDebug("getSkuDetails() failed: " + getResponseDesc(response));
               return response;
            }
            return IABHELPER_BAD_RESPONSE;
         }
         for (final String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            inv.addSkuDetails(new SkuDetails(itemType, json));
         }
      }
      return BILLING_RESPONSE_RESULT_OK;
   }

   /** True when the signature of the purchase data verifies against the app's public key. */
   boolean verifyPurchase(final String signedData, final String signature) {
      // An empty data string, key or signature gives false without any cryptography.
      if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature)) {
         return false;
      }
      try {
         // The key is decoded from base64 on every call.
         final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
               new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
         final Signature sig = Signature.getInstance("SHA1withRSA");
         sig.initVerify(key);
         sig.update(signedData.getBytes("UTF-8"));
         return sig.verify(Base64.decode(signature, Base64.DEFAULT));
      } catch (final Exception e) {
         Log.w(TAG, "Signature verification failed: " + e);
         return false;
      }
   }

   void checkSetupDone(final String operation) {
      // Guards every operation that needs the bound service; before setup it throws
      // IllegalStateException.
      if (!setupDone) {
         Log.e(TAG, "Illegal state for operation (" + operation + "): IAB helper is not set up.");
         throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
      }
   }

   private void checkNotDisposed() {
      if (disposed) {
         throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
      }
   }

   synchronized void flagStartAsync(final String operation) throws IabAsyncInProgressException {
      // Only one asynchronous operation at a time: a second start throws, naming both operations.
      if (asyncInProgress) {
         throw new IabAsyncInProgressException("Can't start async operation (" + operation
               + ") because another async operation (" + asyncOperation + ") is in progress.");
      }
      asyncOperation = operation;
      asyncInProgress = true;
      logDebug("Starting async operation: " + operation);
   }

   synchronized void flagEndAsync() {
      logDebug("Ending async operation: " + asyncOperation);
      asyncOperation = "";
      asyncInProgress = false;
      // A disposal deferred by disposeWhenFinished happens here, once the operation has ended.
      if (disposeAfterAsync) {
         dispose();
      }
   }

   void logDebug(final String msg) {
      if (debugLog) Log.d(TAG, msg);
   }

   /** Receives the billing service once bound and finishes the setup. */
   private class BillingConnection implements ServiceConnection {
      private final OnIabSetupFinishedListener listener;

      BillingConnection(final OnIabSetupFinishedListener listener) {
         this.listener = listener;
      }

      @Override
      public void onServiceDisconnected(final ComponentName name) {
         logDebug("Billing service disconnected.");
         // Later calls that reach the service then fail until it connects again.
         service = null;
      }

      @Override
      public void onServiceConnected(final ComponentName name, final IBinder binder) {
         // A connection that arrives after dispose is ignored, and the listener is not called.
         if (disposed) return;
         logDebug("Billing service connected.");
         service = IInAppBillingService.Stub.asInterface(binder);
         final String packageName = context.getPackageName();
         try {
            int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
            // Without in-app support, setup fails with the service's code and setupDone stays
            // false.
            if (response != BILLING_RESPONSE_RESULT_OK) {
               subscriptionsSupported = false;
               if (listener != null) {
                  listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
               }
               return;
            }
            response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
            // Subscription support is optional. A code that is not OK here only turns off
            // subscription queries; setup still succeeds.
            subscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
            setupDone = true;
         } catch (final RemoteException e) {
            // A RemoteException during the checks reports -1001 and leaves the helper not set up.
            if (listener != null) {
               listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                     "RemoteException while setting up in-app billing."));
            }
            return;
         }
         if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
         }
      }
   }

   /** Thrown when an asynchronous operation is started while another one runs. */
   public static class IabAsyncInProgressException extends Exception {
      public IabAsyncInProgressException(final String message) {
         super(message);
      }
   }

   /** Called when setup is complete. */
   public interface OnIabSetupFinishedListener {
      /**
       * Called once per startSetup, with code 0 when setup succeeded.
       */
      void onIabSetupFinished(IabResult result);
   }

   /** Called when a purchase flow has finished. */
   public interface OnIabPurchaseFinishedListener {
      /**
       * info is null unless a Purchase was parsed; it is also given with a failed verification.
       */
      void onIabPurchaseFinished(IabResult result, Purchase info);
   }

   /** Called when an inventory query has finished. */
   public interface QueryInventoryFinishedListener {
      void onQueryInventoryFinished(IabResult result, Inventory inv);
   }

   /** Called when a consumption operation has finished. */
   public interface OnConsumeFinishedListener {
      void onConsumeFinished(Purchase purchase, IabResult result);
   }

   /** Called when a multi-item consumption operation has finished. */
   public interface OnConsumeMultiFinishedListener {
      void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
   }
}
