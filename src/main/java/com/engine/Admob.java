/*
 * Wraps a Google Mobile Ads interstitial as a full-screen ad managed by AdMgr. The constructor
 * takes the ad's id and an optional ad unit key from the config, and LoadAd requests an ad. The
 * listener reports load results to AdMgr, hides banners and counts views when the ad opens, and
 * requests a new ad when it closes.
 */
package com.engine;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Admob implements FullAdObj{
	
	 protected InterstitialAd admobInterstitial;
	 
	 AdMgr  admgr = null;
	 int    index = -1;
	 String mKey;
	 Activity context;
	 
	 boolean bShowAd = false;
	 
	 public Admob(String key, AdMgr mgr, Activity activity) {
		 admgr = mgr;
		 context = activity;
		 
		// The config value has the form id@key; "3@abc" gives id 3 and key "abc". A key of one
		// character or less keeps the passed key, and a missing value or one without '@' takes the
		// next id from AdMgr.
		String buff = admgr.GetCfgString("[admob_full]", activity);
		if(buff != null && buff.length() > 0) {
			String[] arr = buff.split("@");
			if(arr != null && arr.length >= 2) {
				index = Integer.parseInt(arr[0]);
				if(arr[1].length() > 1) key = arr[1];
			}
			else index = admgr.GetFullAdIdCounter();
		}
		else index = admgr.GetFullAdIdCounter();
		
		 mKey = key;
		 // Create admob interstitial.
		 admobInterstitial = new InterstitialAd(context);
		 admobInterstitial.setAdUnitId(key);
	 }
	 
	 AdListener listener = new AdListener() {
		 public void onAdLoaded() { 
			 admgr.onFullAdFinish(Admob.this, true, index);
		 }
		 public void onAdFailedToLoad(int errorCode) { 
			 // Dropping the interstitial makes Show do nothing after a failed load.
			 admobInterstitial = null;
			 admgr.onFullAdFinish(Admob.this, false, index);
		 }
		 public void onAdOpened() { 
			 admgr.hideAd();
			 admgr.fullAdShowTimes ++;
			 bShowAd = true;
			 admgr.SendAnalytics("Admob:" + mKey);
		 }
		 public void onAdLeftApplication() { }
		 public void onAdClosed() {
			 bShowAd = false;
			 // Reloading on close gives the next showFullAd call a fresh ad to show.
			 LoadAd();
		 }
	 };
	 
	 @Override
	 public void LoadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		admobInterstitial.loadAd(adRequest);
	    admobInterstitial.setAdListener(listener);
	 }
	 
	 @Override
	 public void Show(boolean show) {
		if(show && admobInterstitial != null)
			admobInterstitial.show();
	 }
	 
	 public boolean IsShow() { return bShowAd; }
	 // core reset事件
	 public void OnStart() {}
	 public void OnStop() {}
	 public void OnDestroy() {}
}
