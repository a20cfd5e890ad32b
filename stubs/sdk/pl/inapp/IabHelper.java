// Stand-in for the in-app billing helper pl.inapp.IabHelper (billing): answers unpaid; setup succeeds, nothing is owned, a purchase ends cancelled.
package pl.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

	/** Whether the user pays in the purchase flow. Only a test sets it; the app never does. */
	public static boolean paid;

	/** Purchases the account owns until they are consumed. */
	private static final List<Purchase> owned = new ArrayList<Purchase>();

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), new Inventory(owned));
	}

	/** Ends at once: cancelled by the user, unless a test has set paid. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		if (!paid) {
			listener.onIabPurchaseFinished(new IabResult(false, "User canceled."), null);
			return;
		}
		Purchase purchase = new Purchase(sku);
		owned.add(purchase);
		listener.onIabPurchaseFinished(new IabResult(true, "Success"), purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean wasOwned = owned.remove(purchase);
		listener.onConsumeFinished(purchase, new IabResult(wasOwned, wasOwned ? "Successful consume of sku "
				+ purchase.getSku() : "Item not owned"));
	}

	/** The stand-in's purchase flow needs no activity result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void flagEndAsync() {
	}

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
