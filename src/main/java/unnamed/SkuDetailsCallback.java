package unnamed;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.valtarel.skulist.AcquireFragment;
import com.valtarel.skulist.row.SkuRowData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Callback that collects the returned sku details into rows for displaying.
 * Will also sort them.
 */
public class SkuDetailsCallback implements SkuDetailsResponseListener {

    final AcquireFragment fragment;

    final List rows;

    public SkuDetailsCallback(AcquireFragment fragment, List rows) {
        super();
        this.fragment = fragment;
        this.rows = rows;

    }

    @Override
    public void onSkuDetailsResponse(int result, List<SkuDetails> skuDetails) {
        // A failed response or null list returns early without touching rows, the empty state or
        // the loading flag.
        if (result != BillingClient.BillingResponse.OK || skuDetails == null) {
            return;
        }

        // Go through legit sku details returned from Google.
        // Only display ones for which there's a corresponding Sku or which are in-app products.
        for (SkuDetails details : skuDetails) {
            // Matching items are appended to the list passed in, so earlier entries stay and
            // duplicates are not checked.
            if (Arrays.asList(AcquireFragment.getSkuIds(fragment)).contains(details.getSku()) || details.getType().equals(BillingClient.SkuType.INAPP)) {
                Log.i("AcquireFragment", "Found sku: " + details);

                rows.add(new SkuRowData(
                        details.getSku(),
                        details.getTitle(),
                        details.getPrice(),
                        details.getDescription(),
                        details.getType(),
                        details.getPriceAmountMicros()
                ));
            }
        }

        // The size is taken after the loop, so entries already in the list before this call also
        // count as loaded.
        if (rows.size() == 0) {
            // Show empty state if no skus are loaded
            AcquireFragment.showEmptyState(fragment);
        } else {
            // Sort and set.
            Collections.sort(rows, new AcquireFragment.PriceAmountComparator(fragment));
            // Rows are sorted before being handed to the adapter, and loading ends only on this
            // non-empty path.
            AcquireFragment.getAdapter(fragment).setRows(rows);
            AcquireFragment.setLoading(fragment, false);
        }
    }
}
