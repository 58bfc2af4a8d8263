/*
 * Passes every purchase of a consumption batch, together with the matching list of results, to the
 * multi-item listener.
 */
package unnamed;

import com.valtarel.iab_util.IabResult;
import com.valtarel.iab_util.Purchase;

import java.util.List;

/**
 * Hands the results of a multi-item consumption to its listener.
 */
class ConsumeMultiCallbackRunnable implements Runnable {
	final ConsumePurchasesRunnable owner;
	final List results;

	ConsumeMultiCallbackRunnable(ConsumePurchasesRunnable owner, List results) {
		this.owner = owner;
		this.results = results;
	}

	@Override
	public void run() {
		// Results line up with the purchases by index, because the consuming loop adds one result
		// per purchase in order.
		owner.multiListener.onConsumeMultiFinished((List<Purchase>) owner.purchases, (List<IabResult>) results);
	}
}
