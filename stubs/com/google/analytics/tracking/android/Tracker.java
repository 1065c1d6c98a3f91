// Plain stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android.Tracker):
// hits are only logged.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	String id;

	Tracker(String id) { this.id = id; }

	public void sendView(String name) {
		Log.i("GoogleAnalytics", id + " sendView " + name);
	}
}
