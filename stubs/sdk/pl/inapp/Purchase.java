// Stand-in for the in-app billing helper's pl.inapp.Purchase (billing): one bought product.
package pl.inapp;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku;
	}
}
