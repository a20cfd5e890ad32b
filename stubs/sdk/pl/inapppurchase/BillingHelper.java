// Stand-in for the older billing helper pl.inapppurchase.BillingHelper (billing): its latest transaction is unpaid.
package pl.inapppurchase;

import android.content.Context;

public class BillingHelper {

	/** The last transaction the store reported; unpaid, and only a test may replace it. */
	public static Transaction latestPurchase = new Transaction(null, false);

	/** The context the last transaction was made from; none yet. */
	public static Context activityContext;

	public static class Transaction {
		public final String productId;
		public final String purchaseState;

		public Transaction(String productId, boolean purchased) {
			this.productId = productId;
			this.purchaseState = purchased ? "PURCHASED" : "NOT_PURCHASED";
		}

		public boolean isPurchased() {
			return "PURCHASED".equals(purchaseState);
		}
	}
}
