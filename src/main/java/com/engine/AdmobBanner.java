/*
 * Wraps a Google Mobile Ads banner view placed in a RelativeLayout for AdMgr. Its weight and ad
 * unit key come from the config. LoadAd creates and attaches the view once, requests an ad and
 * keeps the view hidden. The listener reports the result so AdMgr can list the banner and load the
 * next one. AdMgr then shows, hides and moves the view through Show and TopAd.
 */
package com.engine;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBanner implements BannerAdObj{

	AdMgr admgr = null;
	 
	Activity context = null;
	RelativeLayout layout = null;
	View mGLView = null;
	protected AdView view;
	boolean showBarAd = false;  // 是否准备显示此广告
	int showTimes = 0;			// 广告显示次数
	/**
	 * Weight used by AdMgr's random pick; 50 unless the config gives a value.
	 */
	int randomSeed = 50; 		// 随机值
	String mKey;
	
	public AdmobBanner(String key, AdMgr mgr, Activity activity) {
		admgr = mgr;
		
		String buff = admgr.GetCfgString("[admob_banner]", activity);
		if(buff != null && buff.length() > 0) {
			// Same id@key format as the full-screen config, but here the number is the weight;
			// "30@abc" gives weight 30 and key "abc".
			String[] arr = buff.split("@");
			if(arr != null && arr.length >= 2) {
				randomSeed = Integer.parseInt(arr[0]);
				if(arr[1].length() > 1) key = arr[1];
			}
		}
		mKey = key;
	}
	
	@Override
	public int GetRandSeed() {
		return randomSeed;
	}
	
	@Override
	public void Show(boolean show) {
		if(show) {
			// Hiding first resets the view and brings the GL view forward; the banner is then
			// raised above it.
			Show(false);
			if(view != null) {
				showBarAd = true;
				view.setVisibility(View.VISIBLE);
				view.setEnabled(true);
				view.setClickable(true);
				view.bringToFront();
				
				// Analytics is sent only on the first display of this banner.
				if(showTimes == 0) {
					admgr.SendAnalytics("Admob Banner:" + mKey);
				}showTimes++;
			}
		}
		else {
			if(view != null) {
				view.setVisibility(View.GONE);
				view.setEnabled(false);
				view.setClickable(false);
			}
			// Keeps the GL view on top whenever the banner is hidden, even when no view exists.
			if(mGLView != null) mGLView.bringToFront();
			
		}

	}
	
	@Override
	public void LoadAd(Activity activity, RelativeLayout parentLayout, View glView) {

		context = activity;
		layout = parentLayout;
		mGLView = glView;
		
		// The view is built and added to the layout only when none exists, so later loads reuse
		// it.
		if(view == null) {
			view = new AdView(context);
			view.setAdSize(AdSize.BANNER);
			view.setAdUnitId(mKey);
			view.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() { }
				@Override
				public void onAdFailedToLoad(int error) {
					// A failed load removes and drops the view, so the next LoadAd builds and adds
					// a new AdView.
					layout.removeView(view);
					view = null;
					admgr.onBannerAdFinish(AdmobBanner.this, false, randomSeed);
				}
				@Override
				public void onAdLeftApplication() { }
				@Override
				public void onAdOpened() { }
				@Override
				public void onAdLoaded() {
					admgr.onBannerAdFinish(AdmobBanner.this, true, randomSeed);
				}
			});

			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			layout.addView(view, lp2);
		}
		if (view != null) {
			AdRequest request = new AdRequest.Builder().build();
			view.loadAd(request);
			// The banner stays hidden after a request until AdMgr picks it for display.
			Show(false);
		}
	}
	
	@Override
	public void TopAd(boolean bTop) {
		if(view != null) {
			// Replaces the layout params, keeping horizontal centering and changing only the
			// vertical edge.
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(bTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			view.setLayoutParams(lp2);
			view.requestLayout();
		}
	}
	 // core reset事件
	public void OnStart() {}
	public void OnStop() {}
	public void OnDestroy() {}
}
