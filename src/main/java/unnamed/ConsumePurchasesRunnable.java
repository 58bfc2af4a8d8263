/*
 * Consumes a list of purchases one by one through the billing helper, then posts the results to
 * the listeners through a handler. Each purchase yields one result in list order.
 */
package unnamed;

import android.os.Handler;

import com.valtarel.iab_util.IabException;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabResult;
import com.valtarel.iab_util.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnable to consume a bunch of purchases
 */
public class ConsumePurchasesRunnable implements Runnable {
	final IabHelper helper;
	final List purchases;
	final IabHelper.OnConsumeFinishedListener listener;
	final IabHelper.OnConsumeMultiFinishedListener multiListener;

	final Handler handler;

	public ConsumePurchasesRunnable(IabHelper helper, List purchases, IabHelper.OnConsumeFinishedListener listener,
	                                final Handler handler, IabHelper.OnConsumeMultiFinishedListener multiListener) {
		this.helper = helper;
		this.purchases = purchases;
		this.listener = listener;
		this.handler = handler;
		this.multiListener = multiListener;
	}

	@Override
	public void run() {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : (List<Purchase>) purchases) {
			// try to consume the purchase
			try {
				// A failed consume records its error result, and the loop moves on to the next
				// purchase.
				helper.consume(purchase);
				results.add(new IabResult(0, "Successful consume of sku " + purchase.getSku()));
			}
			catch (IabException ex) {
				results.add(ex.getResult());
			}
		}

		// The helper's async operation is ended before callbacks are posted, so a listener may
		// start the next operation.
		helper.endAsyncOperation();

		// Both listeners may be set, and then each receives its own callback; neither runs once
		// the helper is disposed.
		if (!helper.disposed && listener != null) {
			handler.post(new ConsumeCallbackRunnable(this, results));
		}
		if (!helper.disposed && multiListener != null) {
			handler.post(new ConsumeMultiCallbackRunnable(this, results));
		}
	}

}
