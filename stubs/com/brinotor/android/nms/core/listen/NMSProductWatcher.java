// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// passes the refreshed product list to its listeners.
package com.brinotor.android.nms.core.listen;

import com.brinotor.android.nms.BrinotorMobileServices$OnRefreshProductsListListener;
import com.brinotor.android.nms.NMSBrinotorProduct;

import java.util.List;

public class NMSProductWatcher {
    private static final NMSWatcher<BrinotorMobileServices$OnRefreshProductsListListener> WATCHER =
            new NMSWatcher<>("NMSProductWatcher");

    public static void addListener(BrinotorMobileServices$OnRefreshProductsListListener l) {
        WATCHER.add(l);
    }

    public static void removeListener(BrinotorMobileServices$OnRefreshProductsListListener l) {
        WATCHER.remove(l);
    }

    public static void onRefresh(final List<NMSBrinotorProduct> products) {
        WATCHER.post(new Runnable() {
            @Override
            public void run() {
                for (BrinotorMobileServices$OnRefreshProductsListListener l : WATCHER.listeners) l.onRefresh(products);
            }
        });
    }
}
