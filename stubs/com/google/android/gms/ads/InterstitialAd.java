// Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.InterstitialAd):
// the stand-in network fills every request that has an ad unit id; show() opens a plain
// full-screen Dialog placeholder with a "Close" button.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd {
	Context context;
	String unitId;
	AdListener listener = new AdListener() {};
	boolean loaded;

	public InterstitialAd(Context c) { context = c; }

	public void setAdUnitId(String id) { unitId = id; }
	public void setAdListener(AdListener l) { listener = l; }

	public void loadAd(AdRequest request) {
		// The request is ignored, and any non-empty ad unit id fills, while the real network may
		// answer with no fill.
		final boolean fill = unitId != null && unitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = fill;
				if (fill) listener.onAdLoaded();
				else listener.onAdFailedToLoad(1); // invalid request
			}
		});
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		final Dialog d = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setBackgroundColor(Color.BLACK);
		TextView t = new TextView(context);
		t.setTextColor(Color.WHITE);
		t.setText("Ad: " + unitId);
		Button b = new Button(context);
		b.setText("Close");
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { d.dismiss(); }
		});
		l.addView(t);
		l.addView(b);
		d.setContentView(l);
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface di) { listener.onAdClosed(); }
		});
		d.show();
		listener.onAdOpened();
	}
}
