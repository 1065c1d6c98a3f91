/*
 * Coordinates full-screen and banner ad objects for an activity and reports views to Google
 * Analytics trackers. Ads are registered with AddFullAd and AddBannerAd before Init. Init sets up
 * the handler, the banner refresh timer and the first banner load. Each ad reports back through
 * onFullAdFinish or onBannerAdFinish, which records it as usable and starts loading the next one
 * in list order. Usable full-screen ads are kept by id and shown in turn by showFullAd, while
 * showAd picks a usable banner at random by weight. Ad constructors read their settings from a
 * cached config file through GetCfgString.
 */
package com.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class AdMgr {

	Activity  context;
	RelativeLayout layout;
	View      mGLView;
	
	boolean   showFullAd = false;	// 是否准备显示全屏
	boolean   showBannAd = false;   // 是否准备显示banner广告
	boolean   topBarAd = false;	    // 横幅广告是否显示在顶部
	
	ArrayList<FullAdObj> lFullAd = new ArrayList<FullAdObj>();		 // 全部全屏广告
	ArrayList<BannerAdObj> lBannerAd = new ArrayList<BannerAdObj>(); // 全部横幅广告
	
	/**
	 * Keyed by the ad's id; onFullAdFinish stores only ids from 0 to 50, with one ad per id.
	 */
	HashMap<Integer, FullAdObj> validFullAd = new HashMap<Integer, FullAdObj>(); // 可用全屏广告
	ArrayList<BannerAdObj> validBannerAd = new ArrayList<BannerAdObj>();	 // 可用横幅广告
	
	int	fullAdShowIndex = -1;		// 上次全屏广告显示索引
	public int fullAdShowTimes = 0; // 全屏广告显示次数
	/**
	 * Sum of the weights of the banners in validBannerAd; each banner's weight is added when it
	 * first loads.
	 */
	public int randomBarSeed = 0;   // 可用横幅广告随机值总和
	/**
	 * Next id handed to ads that have no configured id, counting up from 25; ids past 50 are not
	 * stored when the ad loads.
	 */
	int	fullAdIdCounter = 25;		// 全屏广告索引id
	String localCfg = null;         // 广告的本地配置文件
	
	/**
	 * Position in lFullAd of the next full-screen ad to load; it only grows, so this path loads
	 * each ad once.
	 */
	int nextLoadFullAd = 0;         // 加载下一个全屏广告
	
	private GoogleAnalytics mGaInstance;	  //默认GoogleAnalytics的统计工具
    private Tracker mGaTrackerDefault;
	private Tracker mGaTrackerSelf;
	
	private Tracker mGaTrackerAd = null;
	
	private Timer BannerTimer = new Timer();    // 横幅广告刷新定时器
	
	private final int HANDLER_REFRESH_BANNER = 1;
	private final int HANDLER_LOAD_NEXT_FULL = 2;
	
	private Handler handler = null;
	
	@SuppressLint("HandlerLeak")
	public void Init(Activity activity, RelativeLayout parentLayout, View glView, String selfAnalyKey)
	{
		context = activity;
		layout = parentLayout;
		mGLView = glView;
		
		// Google的广告统计
		mGaInstance = GoogleAnalytics.getInstance(context);
		mGaTrackerDefault = mGaInstance.getTracker("YOUR_GA_TRACKING_ID");
		if(selfAnalyKey != null && selfAnalyKey.length() > 0) {
			mGaTrackerSelf = mGaInstance.getTracker(selfAnalyKey);
		}
		// 自定义数据
		mGaTrackerAd = mGaInstance.getTracker("YOUR_GA_AD_TRACKING_ID");
		
		// 处理消息
		handler = new Handler() {
			public void handleMessage(Message msg) {
				 switch (msg.what) {
			      case HANDLER_REFRESH_BANNER: // 刷新横幅广告, 随后继续加载下一个全屏广告
			    	if(showBannAd)
			    		showAd();
			    	
			      case HANDLER_LOAD_NEXT_FULL:
			    	// The bounds check makes later messages harmless once every full-screen ad has
			    	// been requested.
			    	if(nextLoadFullAd < lFullAd.size()) {
			    		lFullAd.get(nextLoadFullAd++).LoadAd();
			    	}
			    	break;
				 }
			 }
		};
		// 每45秒刷新一次横幅广告
		BannerTimer.schedule(new TimerTask() {
			 public void run() {
				 // Runs on the timer thread, first after 10 ms and then every 45 s. It only posts
				 // message 1, which is HANDLER_REFRESH_BANNER, and leaves view changes to the
				 // handler's thread.
				 if(showBannAd) {
					// 发消息给ui线程
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				 }
			 }
		 }, 10, 45000);
		// Only the first banner is requested here; onBannerAdFinish chains the rest.
		LoadBanner();
	}

	public void OnStart() {
		// google统计
		 mGaTrackerDefault.sendView(context.getPackageName() + ".HomeScreen");
		 if(mGaTrackerSelf != null) 
			mGaTrackerSelf.sendView(context.getPackageName() + ".HomeScreen");
		 // ads
		 for (int i = 0; i < lFullAd.size(); i++) {
	    	  lFullAd.get(i).OnStart();
	     }
		 
		 EasyTracker.getInstance().activityStart(context);
	}
	protected void OnStop() {
		 for (int i = 0; i < lFullAd.size(); i++) {
	    	  lFullAd.get(i).OnStop();
	     }
	    EasyTracker.getInstance().activityStop(context);
	}
	public void OnDestroy() {
		// Stops the refresh timer so no more refresh messages are posted.
		BannerTimer.cancel();
		for (int i = 0; i < lFullAd.size(); i++) {
	    	  lFullAd.get(i).OnDestroy();
	     }
	}
	public void AddFullAd(FullAdObj ad) {
		lFullAd.add(ad);
	}
	public void AddFullAd(FullAdObj ad, int index) {
		lFullAd.add(index, ad);
	}
	public void AddBannerAd(BannerAdObj ad) {
		lBannerAd.add(ad);
	}
	// 统计播放的广告
	public void SendAnalytics(String msg) {
		if(mGaTrackerAd != null) {
			mGaTrackerAd.sendView(context.getPackageName() + "->" + msg);
		}
	}
	public void startFullAd() {
		// Requests the first full-screen ad in the list, so the ads must be added first; each
		// later ad is requested after the previous result arrives in onFullAdFinish.
		if(!lFullAd.isEmpty()) lFullAd.get(nextLoadFullAd++).LoadAd();
	}
	public void showFullAd(boolean show) {		
		// Ignores a call with the same value as before, and a show request while the current
		// full-screen ad is still open.
		if(showFullAd == show) return;
		
		if(show && validFullAd != null && validFullAd.containsKey(fullAdShowIndex)) {
			FullAdObj obj = validFullAd.get(fullAdShowIndex);
			if(obj != null && obj.IsShow()) return;
		}
		
		showFullAd = show;
		
		// 找合适的全屏广告显示
		if(showFullAd) {
			if(validFullAd.size() > 0) {
				do {
					fullAdShowIndex++;
					// Ids wrap after 50; onFullAdFinish keeps only ids 0 to 50, so the loop ends
					// because the map is non-empty.
					if(fullAdShowIndex > 50) fullAdShowIndex = 0;
				}while(!validFullAd.containsKey(fullAdShowIndex));
			}
			else
				showFullAd = false;
		}
		
		// For show, the loop above moved fullAdShowIndex to the next stored id after the last one
		// shown. With ids {3, 26} and 3 last shown, it tries 4 to 25 and stops at 26. For hide,
		// the last shown ad gets Show(false). The flag is cleared once the ad has been told, so
		// the next show call is not ignored.
		if(validFullAd != null && validFullAd.containsKey(fullAdShowIndex)) {
			FullAdObj obj = validFullAd.get(fullAdShowIndex);
			if(obj != null) {
				obj.Show(show);
				showFullAd = false;
			}
		}
	}
	// GetCfgString 取一行, 直到\n(0x0d, 0x0a)或文件尾
	// 字符串格式_str_需要固定
	public String GetCfgString(String str, Activity context){
		
		String buffer = null;
		
		// 读本地缓存配置文件
		if(localCfg == null) {
		    // The file is read once into localCfg; if it is missing, the next call tries to read
		    // it again.
		    String strCfgRemote = "/data/data/" + context.getPackageName()+ "/ads_cache/remote";
		    try{
		         File f = new File(strCfgRemote);
		         if(f.exists()){
			         FileInputStream fin= new FileInputStream(f);
			         int length = fin.available();
			         byte [] buffer1 = new byte[length];
			         fin.read(buffer1);
			         localCfg = new String(buffer1);
			         fin.close();
		         }
		    }
		    catch (IOException e){
		    }
		}
		if(localCfg == null || localCfg.length() == 0)
			return buffer;
		
	    // Returns the text after the first occurrence of the marker, up to the nearest CR or LF or
	    // to the end of the file; a line "[admob_full]3@abc" gives "3@abc". It returns null when
	    // no config was loaded or the marker is absent.
	    int pos = localCfg.indexOf(str);
	    if(pos != -1){
	    	int posEnd1 = localCfg.indexOf(13, pos);
	    	int posEnd2 = localCfg.indexOf(10, pos);
	    	int posEnd = -1;
	    	if(posEnd1 == -1) posEnd = posEnd2;
	    	else if(posEnd2 == -1) posEnd = posEnd1;
	    	else if(posEnd1 > posEnd2) posEnd = posEnd2;
	    	else if(posEnd1 < posEnd2) posEnd = posEnd1;
	    	
	    	if(posEnd == -1) posEnd = localCfg.length();
	    	buffer = localCfg.substring(pos + str.length(), posEnd);
	    }
	    return buffer;
	}
	public void showAd() {
		hideAd();
		
		if(randomBarSeed <= 0 && validBannerAd.size() <= 0) return;
		
		showBannAd = true;
		// Weighted pick: with weights 50 and 30 the sum is 80. A draw of 62 skips the first ad (62
		// is not below 50), leaves 12, and picks the second ad (12 is below 30). Each banner's
		// chance is its weight over the sum.
		int randSeed = (int)(Math.random() * randomBarSeed);
		for(int i = 0; i < validBannerAd.size(); i++) {
			BannerAdObj ad = validBannerAd.get(i);
			int seed = ad.GetRandSeed();
			if(seed > randSeed) {
				// 选中这个广告
				ad.Show(true);
				return;
			}
			randSeed = randSeed - seed;
		}
	}
	public void hideAd() {
		showBannAd = false;
		for(int i = 0; i < validBannerAd.size(); i++) {
			BannerAdObj ad = validBannerAd.get(i);
			ad.Show(false);
		}
	}
	public void onFullAdFinish(FullAdObj ad, boolean successed, int index) {
		if(successed) {
			// Ids outside 0 to 50 are never stored, so such an ad is told to hide and showFullAd
			// never picks it.
			if(index >= 0 && index <= 50) {
				if(!validFullAd.containsKey(index))
					validFullAd.put(index, ad);
			}
			else ad.Show(false);
		}
		else {
			// 删除
			if(validFullAd.containsValue(ad)) {
				// On failure, removes the entry that holds this ad, compared by reference.
				Iterator<Integer> iter = validFullAd.keySet().iterator();
				while(iter.hasNext()) {
					int key = iter.next();
					FullAdObj delAd = validFullAd.get(key);
					if(delAd == ad) {
						validFullAd.remove(key);
						break;
					}
				}
			}
		}
		// Every result, success or failure, queues the next full-screen load through the handler,
		// so the loads run one after another.
		if(handler != null && nextLoadFullAd < lFullAd.size()) {
			Message msg = new Message();
			msg.what = HANDLER_LOAD_NEXT_FULL;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Removes this ad from the usable set so showFullAd skips it until it reports a new load.
	 */
	public void ClearCurFullAd(FullAdObj ad) {
		// 删除
		if(validFullAd.containsValue(ad)) {
			Iterator<Integer> iter = validFullAd.keySet().iterator();
			while(iter.hasNext()) {
				int key = iter.next();
				FullAdObj delAd = validFullAd.get(key);
				if(delAd == ad) {
					validFullAd.remove(key);
					break;
				}
			}
		}
	}
	public int GetFullAdIdCounter() {
		// 目前只能保证广告使用的id不冲突, 其他消息id并不保证
		return fullAdIdCounter++;
	}
	protected void LoadBanner() {
		if(!lBannerAd.isEmpty())
			lBannerAd.get(0).LoadAd(context, layout, mGLView);
    }
	public void topAd() {
		topBarAd = true;
		for(int i = 0; i < validBannerAd.size(); i++) {
			BannerAdObj ad = validBannerAd.get(i);
			ad.TopAd(topBarAd);
		}
	}
	
	public void bottomAd() {
		topBarAd = false;
		for(int i = 0; i < validBannerAd.size(); i++) {
			BannerAdObj ad = validBannerAd.get(i);
			ad.TopAd(topBarAd);
		}
	}
	public void onBannerAdFinish(BannerAdObj ad, boolean successed, int randomSeed) {
		boolean next = true;
		if(successed) {
			// A banner already in the list loaded again: it is not counted twice, and the load
			// chain stops here.
			if(!validBannerAd.contains(ad)) {
				// A new banner is placed by the current top or bottom setting and kept hidden
				// until showAd picks it.
				ad.TopAd(topBarAd);
				ad.Show(false);
				validBannerAd.add(ad);
				randomBarSeed += randomSeed;
			}
			else next = false;
		}
		if(next) {
			// 请求下一个可加载广告
			for(int i = 0; i < lBannerAd.size(); i++) {
				// After a failure or a first success, the banner after this one in lBannerAd is
				// loaded; the last banner ends the chain.
				if(lBannerAd.get(i) == ad) {
					if(i + 1 < lBannerAd.size()) {
						lBannerAd.get(i + 1).LoadAd(context, layout, mGLView);
					}
					break;
				}
			}
		}
	}
}
