/*
 * Hands an inventory query's result and inventory to the query's listener.
 */
package unnamed;

import com.valtarel.iab_util.IabResult;
import com.valtarel.iab_util.Inventory;

class InventoryCallbackRunnable implements Runnable {
	final InventoryQueryRunnable owner;
	final IabResult result;
	final Inventory inventory;

	InventoryCallbackRunnable(InventoryQueryRunnable owner, IabResult result, Inventory inventory) {
		this.owner = owner;
		this.result = result;
		this.inventory = inventory;
	}
	@Override
	public void run() {
		// The inventory is null when the query threw, so the listener has to check the result
		// first.
		owner.listener.onQueryInventoryFinished(result, inventory);
	}
}
