// Plain stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android.EasyTracker):
// activity starts and stops are only logged.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {
	static EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance() { return instance; }

	public void activityStart(Activity a) {
		Log.i("GoogleAnalytics", "activityStart " + a.getClass().getName());
	}

	public void activityStop(Activity a) {
		Log.i("GoogleAnalytics", "activityStop " + a.getClass().getName());
	}
}
