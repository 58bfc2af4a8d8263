/*
 * Passes the product details response code and list, as received, to the listener held by the
 * query task that created this forwarder.
 */
package unnamed;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

class SkuDetailsResponseForwarder implements SkuDetailsResponseListener {
    final SkuDetailsQueryRunnable outer;

    SkuDetailsResponseForwarder(SkuDetailsQueryRunnable outer) {
        this.outer = outer;
    }

    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        this.outer.listener.onSkuDetailsResponse(responseCode, skuDetailsList);
    }
}
