// Plain stand-in for the Play billing sample helper (com.example.android.trivialdrivesample.util.IabHelper):
// works over the in-memory com.android.vending.billing.StandInStore, which answers unpaid unless a
// test calls StandInStore.setPays(true). Results reach listeners later, posted on the main looper.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInStore;

import java.util.ArrayList;

import org.json.JSONObject;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	boolean debug;
	boolean disposed;

	/**
	 * Both arguments are ignored here, so no purchase signature is checked; the sample helper
	 * keeps the key to verify purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {}

	public void enableDebugLogging(boolean enable) { debug = enable; }

	void log(String msg) {
		if (debug) Log.d("IabHelper", msg);
	}

	void post(final Runnable r) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!disposed) r.run();
			}
		});
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		log("Starting in-app billing setup.");
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		log("Querying owned items.");
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."),
						new Inventory(StandInStore.owned));
			}
		});
	}

	/**
	 * Works even before setup has finished, whereas the sample helper throws IllegalStateException
	 * when it is not yet set up.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		log("Constructing buy intent for " + sku);
		final IabResult result;
		final Purchase purchase;
		if (!StandInStore.prices.containsKey(sku)) {
			result = new IabResult(false, "Item unavailable: " + sku);
			purchase = null;
		} else if (!StandInStore.pays()) {
			result = new IabResult(false, "Purchase not paid: " + sku);
			purchase = null;
		} else {
			StandInStore.giveOwned(sku);
			result = new IabResult(true, "Success");
			purchase = new Purchase(sku);
		}
		post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		log("Consuming sku: " + purchase.getSku());
		final IabResult result = StandInStore.owned.remove(purchase.getSku())
				? new IabResult(true, "Successful consume of sku " + purchase.getSku())
				: new IabResult(false, "Item not owned: " + purchase.getSku());
		post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	// The stand-in purchase flow does not go through an activity, so no result is ours.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public IInAppBillingService getService() {
		return new IInAppBillingService() {
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				ArrayList<String> details = new ArrayList<String>();
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
					String price = StandInStore.prices.get(sku);
					if (price != null)
						details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type)
								+ ",\"price\":" + JSONObject.quote(price) + "}");
				}
				Bundle b = new Bundle();
				b.putStringArrayList("DETAILS_LIST", details);
				return b;
			}
		};
	}

	public void dispose() {
		log("Disposing.");
		disposed = true;
	}
}
