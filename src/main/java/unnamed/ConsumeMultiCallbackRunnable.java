package unnamed;

import java.util.List;

class ConsumeMultiCallbackRunnable implements Runnable {
	final ConsumePurchasesRunnable owner;
	final List results;

	ConsumeMultiCallbackRunnable(ConsumePurchasesRunnable owner, List results) {
		this.owner = owner;
		this.results = results;
	}

	@Override
	public void run() {
		owner.multiListener.onConsumeMultiFinished(owner.purchases, results);
	}
}
