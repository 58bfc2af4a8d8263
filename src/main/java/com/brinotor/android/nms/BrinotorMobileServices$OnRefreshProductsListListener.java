/*
 * Single-callback listener for product-list refreshes; it extends the shared abstract listener
 * base, and the facade forwards it to its implementor.
 */
package com.brinotor.android.nms;

import com.brinotor.android.nms.core.listen.NMSWatcher$NMSAbstractListener;

import java.util.List;

public abstract interface BrinotorMobileServices$OnRefreshProductsListListener extends NMSWatcher$NMSAbstractListener
{
    /**
     * Registered through BrinotorMobileServices.setOnRefreshProducts; receives the list of
     * products.
     */
    public abstract void onRefresh(List<NMSBrinotorProduct> products);
}
