// Plain stand-in for the Google Play store's state behind the billing stand-ins: in-memory product
// listing and owned purchases. The store answers unpaid until a test calls setPays(true).
package com.android.vending.billing;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class StandInStore {
	public static final Map<String, String> prices = new LinkedHashMap<String, String>();
	public static final Set<String> owned = new LinkedHashSet<String>();
	static boolean pays;

	public static void list(String sku, String price) { prices.put(sku, price); }
	public static void setPays(boolean p) { pays = p; }
	public static boolean pays() { return pays; }
	public static void giveOwned(String sku) { owned.add(sku); }
	public static boolean owns(String sku) { return owned.contains(sku); }

	public static void reset() {
		prices.clear();
		owned.clear();
		pays = false;
	}
}
