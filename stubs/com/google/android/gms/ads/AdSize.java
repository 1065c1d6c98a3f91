// Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdSize).
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width, height; // dp

	AdSize(int w, int h) { width = w; height = h; }
}
