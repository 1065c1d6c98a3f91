// Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdView):
// a plain View drawing a placeholder of the banner's size; the stand-in network fills
// every request that has an ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	AdSize size = AdSize.BANNER;
	String unitId;
	AdListener listener = new AdListener() {};
	Paint paint = new Paint();

	public AdView(Context context) { super(context); }

	public void setAdSize(AdSize s) { size = s; }
	public void setAdUnitId(String id) { unitId = id; }
	public void setAdListener(AdListener l) { listener = l; }

	public void loadAd(AdRequest request) {
		// A missing unit id fails through the listener in this stub, unlike the SDK, which throws
		// IllegalStateException.
		final boolean fill = unitId != null && unitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (fill) listener.onAdLoaded();
				else listener.onAdFailedToLoad(1); // invalid request
			}
		});
	}

	@Override
	protected void onMeasure(int w, int h) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * d), (int) (size.height * d));
	}

	@Override
	protected void onDraw(Canvas c) {
		c.drawColor(Color.DKGRAY);
		paint.setColor(Color.WHITE);
		paint.setTextSize(getHeight() / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		c.drawText("Ad", getWidth() / 2, getHeight() * 3 / 4, paint);
	}
}
