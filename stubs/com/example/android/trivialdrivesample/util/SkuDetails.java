// Plain stand-in for the Play billing sample helper (com.example.android.trivialdrivesample.util.SkuDetails).
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String price;

	public SkuDetails(String json) throws JSONException {
		// Reads only the price, unlike the sample.
		price = new JSONObject(json).optString("price");
	}

	public String getPrice() { return price; }
}
