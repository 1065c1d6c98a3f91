// Plain stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android.GoogleAnalytics).
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;

public class GoogleAnalytics {
	static GoogleAnalytics instance;
	HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();

	/**
	 * The context argument is ignored in this stub.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker getTracker(String id) {
		Tracker t = trackers.get(id);
		if (t == null) trackers.put(id, t = new Tracker(id));
		return t;
	}
}
