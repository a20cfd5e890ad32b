// Stand-in for the in-app billing helper's pl.inapp.Inventory (billing): the purchases the account owns.
package pl.inapp;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = new ArrayList<Purchase>(purchases);
	}

	public boolean hasPurchase(String sku) {
		for (Purchase purchase : purchases) {
			if (purchase.getSku().equals(sku)) {
				return true;
			}
		}
		return false;
	}
}
