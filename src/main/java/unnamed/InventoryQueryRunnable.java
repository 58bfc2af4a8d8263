/*
 * Queries the billing inventory through the helper on the thread that runs it, then posts the
 * outcome to the listener through the handler unless the helper was disposed.
 */
package unnamed;

import android.os.Handler;

import com.valtarel.iab_util.IabException;
import com.valtarel.iab_util.IabHelper;
import com.valtarel.iab_util.IabResult;
import com.valtarel.iab_util.Inventory;

import java.util.List;

/**
 * Runnable to query Inventory
 */
public class InventoryQueryRunnable implements Runnable {
	final IabHelper helper;
	final IabHelper.QueryInventoryFinishedListener listener;

	final List skus;
	final List moreSkus;
	final boolean reload;

	final Handler handler;

	public InventoryQueryRunnable(IabHelper helper, boolean reload, List skus, List moreSkus, IabHelper.QueryInventoryFinishedListener listener, Handler handler) {
		this.helper = helper;
		this.reload = reload;
		this.skus = skus;
		this.moreSkus = moreSkus;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		// The result starts as success with code 0 and is replaced by the exception's result if
		// the query fails, which leaves the inventory null.
		IabResult result = new IabResult(0, "Inventory refresh successful.");
		Inventory inv = null;
		try {
			inv = helper.queryInventory(reload, skus, moreSkus);
		} catch (IabException ex) {
			result = ex.getResult();
		}

		// Ended before posting, so the listener can begin another helper operation.
		helper.endAsyncOperation();

		if (!helper.disposed && listener != null) {
			handler.post(new InventoryCallbackRunnable(this, result, inv));
		}
	}

}
