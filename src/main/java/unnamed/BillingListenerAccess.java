package unnamed;

/**
 * Marker type of BillingPurchaseListener's second constructor argument; always passed null.
 */
public final class BillingListenerAccess {
    private BillingListenerAccess() {
    }
}
