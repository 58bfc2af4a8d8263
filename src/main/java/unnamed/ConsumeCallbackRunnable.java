/*
 * Reports the outcome of a consumption to the single-item listener, using only the first purchase
 * and the first result.
 */
package unnamed;

import com.valtarel.iab_util.IabResult;
import com.valtarel.iab_util.Purchase;

import java.util.List;

class ConsumeCallbackRunnable implements Runnable {
	final ConsumePurchasesRunnable owner;
	final List results;

	ConsumeCallbackRunnable(ConsumePurchasesRunnable owner, List results) {
		this.owner = owner;
		this.results = results;
	}

	@Override
	public void run() {
		// Both lists must be non-empty, since index 0 is read from each.
		owner.listener.onConsumeFinished((Purchase) owner.purchases.get(0), (IabResult) results.get(0));
	}
}
