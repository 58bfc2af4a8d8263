// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient.api), not served by any registry: the client of the Play billing service. This one connects, then answers unpaid: no purchases, products
// listed without a price, every purchase flow ends with BILLING_UNAVAILABLE and nothing is bought. Callbacks arrive on the
// main thread, as the real library delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
    }

    public static final class BillingResponse {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public int isFeatureSupported(String feature) {
        if (!ready) return BillingResponse.SERVICE_DISCONNECTED;
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponse.OK : BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    /** The purchases the user owns: none. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
    }

    /**
     * The store listings of the asked products: one per asked product id, named after the id, with no
     * price ("n/a", 0 micros), since no store can be asked. Listing a product does not make it buyable.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        if (ready) {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku, params.getSkuType(), sku, sku, "n/a", 0L));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(code, details);
            }
        });
    }

    /** No purchase can be made here: the flow ends at once with BILLING_UNAVAILABLE. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code = ready ? BillingResponse.BILLING_UNAVAILABLE : BillingResponse.SERVICE_DISCONNECTED;
        if (purchasesUpdatedListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(code, null);
                }
            });
        }
        return code;
    }

    /** Nothing is owned, so nothing can be consumed. */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int code = ready ? BillingResponse.ITEM_NOT_OWNED : BillingResponse.SERVICE_DISCONNECTED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
