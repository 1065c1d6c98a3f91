// Plain stand-in for the Play billing sample helper (com.example.android.trivialdrivesample.util.Purchase).
package com.example.android.trivialdrivesample.util;

public class Purchase {
	String sku;

	/**
	 * Takes only the SKU. The sample parses purchase JSON and a signature.
	 */
	public Purchase(String sku) { this.sku = sku; }

	public String getSku() { return sku; }
	public String toString() { return "Purchase(" + sku + ")"; }
}
