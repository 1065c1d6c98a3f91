// Plain stand-in for the Play billing sample helper (com.example.android.trivialdrivesample.util.Inventory):
// the purchases owned when the inventory was queried.
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Iterable<String> skus) {
		for (String sku : skus) purchases.put(sku, new Purchase(sku));
	}

	public boolean hasPurchase(String sku) { return purchases.containsKey(sku); }
	public Purchase getPurchase(String sku) { return purchases.get(sku); }
}
