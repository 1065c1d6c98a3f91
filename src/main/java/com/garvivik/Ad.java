/*
 * Shows full-screen ads and a quit screen in dialogs built in code, and keeps the ad catalog they
 * draw from in sync on a background thread. Start records the listener and package name, asks once
 * whether ads are enabled, and launches one Ad thread; its run method builds the config addresses
 * and calls loadConfig, which merges the cached and downloaded configs into readyConfigs and
 * pendingConfigs. selectAdToLoad picks one entry, makes sure its zip is on disk and stages its
 * image as the pending ad. promoteNextAd moves that pending ad into the shown slot just before
 * ShowAd or the quit dialog displays it, and dismissing either dialog calls LoadAd to stage the
 * next one.
 */
package com.garvivik;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * All state is static and shared by every instance and thread. The constructor only replaces
 * appContext, which is why the public entry points build a throwaway Ad just to record the
 * context; only Start actually starts the thread.
 */
public class Ad extends Thread{
	
	/**
	 * Set in run from the locale and packageName. The backup address is tried only when the
	 * primary download fails.
	 */
	public static String cfgUrl;
	public static String cfgBackupUrl;
	/**
	 * Filled in run by AdFileUtils.getUserKey. It is used as a download address when the remote
	 * config has a non-zero [php] value.
	 */
	public static String userKey;
	/**
	 * The package whose config file is requested: Start's argument, or the host app's own package
	 * when that argument is empty. It is also appended to the click-tracking views.
	 */
	static String packageName;
	
	//analytics
    private static GoogleAnalytics analytics;
    /**
     * The primary tracker logs ad clicks and the secondary one logs the answer to the consent
     * dialog. Both stay null until Start runs with a context, and each is created at most once per
     * process.
     */
    static Tracker primaryTracker;
    static Tracker secondaryTracker;
	
	/**
	 * The running config thread, or null when none runs. run clears it when it finishes, so a
	 * later Start can launch another loader.
	 */
	static Ad instance = null;
	/**
	 * The config cache file. It stays empty until run sets it, and every download overwrites this
	 * same path.
	 */
	private static String cfgFilePath = "";
	/**
	 * The ad currently displayed. Only promoteNextAd writes these three fields.
	 */
	private static BitmapDrawable adDrawable = null;
	static String adLink = null;
	static String adName = null;
	
	/**
	 * The ad staged by selectAdToLoad and not yet shown. These fields are written under the
	 * "ACMEADS" lock so promoteNextAd always copies a matching image, link and name.
	 */
	private static BitmapDrawable pendingDrawable = null;
	private static String pendingLink = null;
	private static String pendingName = null;
	
	/**
	 * True when the default locale's country code contains "CN". It selects the zh config path
	 * instead of en.
	 */
	private static boolean isChinaRegion = false;
	/**
	 * The package name of entry 1 in the most recently parsed config. selectAdToLoad tries that
	 * pending entry before any other.
	 */
	private static String defaultAppName = "";
	
	/**
	 * Becomes true on the first selectAdToLoad call. From then on, every loadConfig ends by
	 * selecting again, so a LoadAd that ran before the config arrived is retried with the fresh
	 * data.
	 */
	private static boolean needsSelection = false;
	
	/**
	 * True from the moment ShowAd displays an ad until its dialog is dismissed, so a second ShowAd
	 * in between returns false.
	 */
	static boolean adShowing = false;
	
	/**
	 * Both maps are keyed by package name. Ready entries have files matching their version;
	 * pending entries are new or changed and still need their zip. selectAdToLoad moves entries
	 * from pending to ready.
	 */
	private static HashMap<String, AdConfig> readyConfigs = new HashMap<String, AdConfig>();
	private static HashMap<String, AdConfig> pendingConfigs = new HashMap<String, AdConfig>();
	
	static AdListener listener;
	/**
	 * The context passed to the most recent entry point. Every dialog and the package manager
	 * lookups use it.
	 */
	static Context appContext;
	
	/**
	 * Must run before the other entry points, since it sets the listener, the package name and the
	 * trackers. With testRes true it only warns, by Toast, when the layout id resolves to 0;
	 * startup continues either way.
	 */
	@SuppressLint("ShowToast")
	public static void Start(final Context context, AdListener l, String thisPacket, boolean testRes) {
		if(testRes && 0 == ResourceLoader.getResourceId(context, "icz_notification")) {
			Toast.makeText(context, "缺少资源 res/layout/icz_notification.xml", Toast.LENGTH_LONG).show();
		}
		
		listener = l;
		
		// A null or empty thisPacket falls back to the host app's own package name.
		if (thisPacket != null && thisPacket.length() > 0){
			packageName = thisPacket;
		}else{
			packageName = context.getApplicationInfo().packageName;
		}
		
		EngineTimeAlarm.schedule(context);
		
		// The string literal is interned, so every synchronized ("ACMEADS") block in the process
		// shares one monitor with the staging code below.
		synchronized ("ACMEADS") {
			AdFileUtils.init(context);
			
            if (context != null) {
                analytics = GoogleAnalytics.getInstance(context);               
                if (primaryTracker == null){
	                  primaryTracker = analytics.getTracker("UA-XXXXXXXX-4");
                }                
                if (secondaryTracker == null){
                    secondaryTracker = analytics.getTracker("UA-XXXXXXXX-6");
                }
            }
            // Must come before the adChoice and syncTime checks below, which read the values it
            // loads.
            AdSchedule.load(context);
            
            // the user has not chosen yet whether to enable ads: ask once
            if (AdSchedule.adChoice == 0){
            	// setCancelable(false) blocks the back key, so the dialog closes only through one
            	// of the two buttons.
            	AlertDialog.Builder builder = new AlertDialog.Builder(context);
            	builder.setCancelable(false);
            	final AlertDialog dialog = builder.create();
            	// The dialog is shown first and its window content is then replaced, so the
            	// builder's default layout is never seen.
            	dialog.show();            	
            	Window window = dialog.getWindow();
            	
            	DisplayMetrics dm = context.getResources().getDisplayMetrics();
        		int dialaogWidth = dm.widthPixels; 
        		int dialaogHeight = dm.heightPixels;
        		
            	BitmapDrawable drawable = ResourceLoader.loadDrawable(context, "wd1/icz_banner_enable_dialog.png");
        		
        		// For a banner wider than it is tall, on a display rotated 90 or 270 degrees, the
        		// screen sides are swapped before fitting the banner.
        		if (drawable.getBitmap().getWidth() > drawable.getBitmap().getHeight()){
        			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        			Display display = manager.getDefaultDisplay();
        			if (Surface.ROTATION_90 == display.getRotation() || 
        				Surface.ROTATION_270 == display.getRotation()){
        				dialaogWidth = dm.heightPixels;
        				dialaogHeight = dm.widthPixels;
        			}
        		}
        		float rateWidth = ((float)(dialaogWidth)) / drawable.getBitmap().getWidth();
        		float rateHeight = ((float)(dialaogHeight)) / drawable.getBitmap().getHeight();
        		
        		// Fit scale: rateWidth wins when scaling to full width keeps the height strictly
        		// inside the screen, otherwise rateHeight when full height keeps the width inside.
        		// When neither holds, rate stays 1; the result is then reduced to 80%. Example: a
        		// 720x1280 screen and a 600x400 banner give rateWidth 1.2; 400*1.2=480<1280, so
        		// rate becomes 1.2*0.8=0.96 and the banner is drawn at 576x384.
        		float rate = 1;
        		if ((drawable.getBitmap().getHeight() * rateWidth) < dialaogHeight){
        			rate = rateWidth;
        		}else if ((drawable.getBitmap().getWidth() * rateHeight) < dialaogWidth) {
        			rate = rateHeight;
				}
        		rate *= 0.8f;
        		
            	RelativeLayout layout = new RelativeLayout(context);
            	ImageView iv = new ImageView(context);
            	iv.setBackgroundDrawable(drawable);
            	// Id 1 lets both buttons anchor to the banner's edges with ALIGN_LEFT, ALIGN_RIGHT
            	// and ALIGN_BOTTOM.
            	iv.setId(1);
            	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    					(int)(drawable.getBitmap().getWidth() * rate), (int)(drawable.getBitmap().getHeight() * rate));
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				layout.addView(iv, lp);
				
            	ImageButton ibNo = new ImageButton(context);
				drawable = ResourceLoader.loadDrawable(context, "wd1/icz_banner_enable_no_n.png");
				ibNo.setBackgroundDrawable(drawable);
				ibNo.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			// Choice 2 is persisted through refresh. This branch also starts the
		    			// loader if none is running, while Accept only stores choice 1.
		    			AdSchedule.adChoice = 2;
		    			AdSchedule.refresh(context, false);
		    			dialog.dismiss();
		    			if (Ad.secondaryTracker != null){
		    				Ad.secondaryTracker.sendView("No Thanks");
		    			}
		    			if (Ad.instance == null) try {
		    				Ad.instance = new Ad(context);
							Ad.instance.start();
						} catch (Exception e) {
							Ad.instance = null;
						}
		    		}
		    	});
				// The No button sits inside the banner's lower-left corner, inset from the
				// banner's left and bottom edges by 10% of its own scaled width and 40% of its own
				// scaled height.
				lp = new RelativeLayout.LayoutParams(
    					(int)(drawable.getBitmap().getWidth() * rate), (int)(drawable.getBitmap().getHeight() * rate));
				lp.addRule(RelativeLayout.ALIGN_LEFT, 1);
				lp.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
				lp.leftMargin = (int)(drawable.getBitmap().getWidth() * rate * 0.1f);
				lp.bottomMargin = (int)(drawable.getBitmap().getHeight() * rate * 0.4f);
				layout.addView(ibNo, lp);
				
				ImageButton ibAccpet = new ImageButton(context);
				drawable = ResourceLoader.loadDrawable(context, "wd1/icz_banner_enable_accept_n.png");
				ibAccpet.setBackgroundDrawable(drawable);
				ibAccpet.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			AdSchedule.adChoice = 1;
		    			AdSchedule.refresh(context, false);
		    			dialog.dismiss();
		    			if (Ad.secondaryTracker != null){
		    				Ad.secondaryTracker.sendView("Accept");
		    			}
		    		}
		    	});
				// The Accept button mirrors the No button on the right, inset by 8% of its width
				// and 20% of its height.
				lp = new RelativeLayout.LayoutParams(
    					(int)(drawable.getBitmap().getWidth() * rate), (int)(drawable.getBitmap().getHeight() * rate));
				lp.addRule(RelativeLayout.ALIGN_RIGHT, 1);
				lp.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
				lp.rightMargin = (int)(drawable.getBitmap().getWidth() * rate * 0.08f);
				lp.bottomMargin = (int)(drawable.getBitmap().getHeight() * rate * 0.2f);
				layout.addView(ibAccpet, lp);
            	
            	// The banner group is centred inside a full-size wrapper, so the dialog window
            	// fills the screen and the banner floats in its middle.
            	lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            	lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            	
            	RelativeLayout content = new RelativeLayout(context); 
            	content.addView(layout,lp); 
            	content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            	
            	window.setContentView(content);
            }
            
            // A syncTime of 0 means no earlier sync was recorded. run repeats this check on the
            // worker thread.
            if (AdSchedule.syncTime == 0){
            	AdSchedule.refresh(context, true);
            }
            
			// This runs whatever the consent answer. A failure to construct or start the thread
			// leaves instance null, so a later Start can retry.
			if (Ad.instance == null) {
				try {
					Ad.instance = new Ad(context);
					Ad.instance.start();
				} catch (Exception e) {
					Ad.instance = null;
				}
			}
		}
	}
	
	/**
	 * Only records the context and queues selection. The config itself is not reloaded, so
	 * selection works on whatever loadConfig last merged.
	 */
	public static void LoadAd(Context context) {
		new Ad(context);
		// the selection may download the ad's zip, so it runs off the main thread
	    AsyncTask.execute(new Runnable() {
	        public void run() {	        	
	        	Ad.selectAdToLoad();
	        }
	    });
	}
	
	/**
	 * Returns true only when a dialog was displayed. The pending ad is promoted first, so the
	 * newest staged image wins; when nothing is staged, the previously shown ad is shown again.
	 */
	public static boolean ShowAd(Context context) {
		new Ad(context);
		
		promoteNextAd();
		
        if(IsAdReady() && !adShowing) {
        	// Same fit rule as the consent dialog, applied to the ad bitmap. With a 720x1280
        	// screen and a 600x400 ad, the ad is drawn at 576x384.
        	int width = Ad.adDrawable.getBitmap().getWidth();
        	int height = Ad.adDrawable.getBitmap().getHeight();
    		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
    		int dialaogWidth = dm.widthPixels; 
    		int dialaogHeight = dm.heightPixels;
    		if (width > height){
    			WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    			Display display = manager.getDefaultDisplay();
    			if (Surface.ROTATION_90 == display.getRotation() || 
    				Surface.ROTATION_270 == display.getRotation()){
    				dialaogWidth = dm.heightPixels;
    				dialaogHeight = dm.widthPixels;
    			}
    		}
    		float rateWidth = ((float)(dialaogWidth)) / width;
    		float rateHeight = ((float)(dialaogHeight)) / height;
    		
    		float rate = 1;
    		if ((height * rateWidth) < dialaogHeight){
    			rate = rateWidth;
    		}else if ((width * rateHeight) < dialaogWidth) {
    			rate = rateHeight;
			}
    		rate *= 0.8f;
    		int quitAdWidth = (int)(width * rate);
    		int quitAdHeight = (int)(height * rate);
    		
			AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
			final AlertDialog dialog = builder.create();
			Window window = dialog.getWindow();
			
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			// Fires on an ad click, on the close button and on the back key, since only outside
			// touches are disabled. Each dismissal clears adShowing, notifies the listener and
			// stages the next ad.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				public void onDismiss(DialogInterface dialog) {
					adShowing = false;
					if (Ad.listener != null){
						Ad.listener.OnAdDismissed();
					}
					LoadAd(appContext);
				}
			});
			
    		RoundedImageView aiv = new RoundedImageView(appContext);
    		// Receives the same scale that sizes the layout slot.
    		aiv.setScale(rate);
			aiv.setImageDrawable(adDrawable);
		    // A click opens the ad link, logs two views (plain, and tagged with the host package),
		    // then dismisses the dialog, which triggers the reload.
		    aiv.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			AdFileUtils.openAdLink(appContext, adLink, adName);
	    			if (Ad.primaryTracker != null){
	    				Ad.primaryTracker.sendView(adLink + "####ClickAdEvent");
	    				Ad.primaryTracker.sendView(adLink + "####ClickAdEvent->" + Ad.packageName);
	    			}
	    			dialog.dismiss();
	    		}
	    	});
		    
			final ImageButton ibClose = new ImageButton(appContext);
			BitmapDrawable drawable = ResourceLoader.loadDrawable(appContext, "wd1/icz_gift_close.png");
			ibClose.setBackgroundDrawable(drawable);
			
			// close button is sized relative to the shorter screen side
			int closeWidth;
			// The close image is scaled by the shorter screen side divided by 500. Example: a
			// 100px-wide image on a 1080x1920 portrait screen gets 100*1080/500=216px, with its
			// height kept in proportion.
			if (dialaogWidth > dialaogHeight){
				closeWidth = (int) (((float) drawable.getBitmap().getWidth()) * dialaogHeight / 500);
			}else {
				closeWidth = (int) (((float) drawable.getBitmap().getWidth()) * dialaogWidth / 500);
			}
			int closeHeight = (int) ((float) closeWidth / drawable.getBitmap().getWidth() * drawable.getBitmap().getHeight());
			
			ibClose.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			dialog.dismiss();
		    		}
		    	});
			
			RelativeLayout imageLayout = new RelativeLayout(appContext);
			aiv.setId(1);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(quitAdWidth, quitAdHeight);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			// The ad is offset by half the close button's size, so the button, pulled onto the
			// ad's top-right corner by negative margins, still falls inside imageLayout.
			lp.topMargin = closeHeight / 2;
			lp.leftMargin = closeWidth / 2;
			imageLayout.addView(aiv, lp);
			
			lp = new RelativeLayout.LayoutParams(closeWidth,closeHeight);
			lp.addRule(RelativeLayout.ALIGN_RIGHT,1);
			lp.addRule(RelativeLayout.ALIGN_TOP,1);
			lp.topMargin = -closeHeight/2;
			lp.rightMargin = -closeWidth/2;
			imageLayout.addView(ibClose,lp);
			
			// the close button fades in after one second
			ibClose.setVisibility(View.INVISIBLE);
			// new Handler() binds to the calling thread's Looper, so ShowAd must be called from a
			// thread that has one, such as the UI thread.
			Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
		        public void run() {	  
		        	ibClose.setVisibility(View.VISIBLE);
		        	AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f); 
		        	aa.setDuration(1000); 
		        	ibClose.setAnimation(aa);
		        	aa.start(); 
		    	}
		    }, 1000);
			
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			
			RelativeLayout content = new RelativeLayout(appContext); 
			content.addView(imageLayout,lp); 
			content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			
			window.setContentView(content);
			
			// A horizontal pop-in: the X scale grows from 0 to 1 about the centre over 250 ms
			// while Y stays at 1.
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(250);
			imageLayout.setAnimation(scaleAnimation);
			scaleAnimation.start();
			
			// Set only after the dialog is fully built. The dismiss listener clears it again.
			adShowing = true;
			if (Ad.listener != null){
				Ad.listener.OnAdShowed();
			}
			return true;
        }else {
			return false;
		}
	}
	
	/**
	 * The result of showQuitDialog is ignored.
	 */
	public static void ShowQuitAd(Context c){
		Ad ad = new Ad(c);
		ad.showQuitDialog();
		return;
	}
	
	/**
	 * After promoteNextAd has run, pendingDrawable is null, so this reduces to checking the shown
	 * ad.
	 */
	public static boolean IsAdReady(){
		return adDrawable != null || pendingDrawable != null;
	}
	
	/**
	 * Holds the [versionTime] value from the last parsed remote config, or whatever AdSchedule
	 * loaded before that.
	 */
	public static long GetVersionTime(){
		return AdSchedule.versionTime;
	}
	
	/**
	 * With no ad available, it shows a plain Rate/Quit dialog; otherwise it shows a title image,
	 * the ad and three buttons. It returns true in both cases.
	 */
	private boolean showQuitDialog(){
		synchronized (this) {
			promoteNextAd();
			if (!IsAdReady()){
				final String marketUrl  = "market://details?id=" +appContext.getPackageName();
				new AlertDialog.Builder(appContext).setTitle("")
					.setMessage("Do you like this game? Can you support this app in Google Play?")
					.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AdFileUtils.openAdLink(appContext, marketUrl, appContext.getPackageName());
							dialog.dismiss();
						}
					})
					.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Quit ends the whole process right after closing the dialog.
							dialog.dismiss();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).create().show();
			}else{
				int width = Ad.adDrawable.getBitmap().getWidth();
	        	int height = Ad.adDrawable.getBitmap().getHeight();
	    		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
	    		int dialaogWidth = dm.widthPixels; 
	    		int dialaogHeight = dm.heightPixels;
	    		if (width > height){
	    			WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
	    			Display display = manager.getDefaultDisplay();
	    			if (Surface.ROTATION_90 == display.getRotation() || 
	    				Surface.ROTATION_270 == display.getRotation()){
	    				dialaogWidth = dm.heightPixels;
	    				dialaogHeight = dm.widthPixels;
	    			}
	    		}
	    		// The fit rule matches ShowAd, but the layout width is 85% of the fitted ad and
	    		// the ad itself is drawn at 70%. Example: a 600x400 ad on a 720x1280 screen gives
	    		// rate 1.2, so contentWidth is 612, rate becomes 0.84 and the ad is drawn at
	    		// 504x336.
	    		float rateWidth = ((float)(dialaogWidth)) / width;
	    		float rateHeight = ((float)(dialaogHeight)) / height;
	    		
	    		float rate = 1;
	    		if ((height * rateWidth) < dialaogHeight){
	    			rate = rateWidth;
	    		}else if ((width * rateHeight) < dialaogWidth) {
	    			rate = rateHeight;
				}
	    		int contentWidth = (int)(width * rate * 0.85f);
	    		
	    		rate *= 0.7f;
	    		// The compound assignments convert back to int and drop the fraction.
	    		width *= rate;
	    		height *= rate;
	    		
				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
				final AlertDialog dialog = builder.create();	
				Window window = dialog.getWindow();
						
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				// Unlike ShowAd, dismissal here only stages the next ad: there is no listener
				// callback and adShowing is untouched.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					public void onDismiss(DialogInterface dialog) {
						LoadAd(appContext);
					}
				});
				
				RelativeLayout layoutView = new RelativeLayout(appContext);
				BitmapDrawable drawable = ResourceLoader.loadDrawable(appContext, "wd1/icz_quit_title.png");
				ImageView iv = new ImageView(appContext);
				iv.setBackgroundDrawable(drawable);
				// The title is 70% of the scaled ad width, with its height kept in proportion; id
				// 1 anchors the ad below it.
				int titleWidth = (int)(0.7f * width);
				int titleHeight = titleWidth * drawable.getBitmap().getHeight()/drawable.getBitmap().getWidth();
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(titleWidth, titleHeight);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				layoutView.addView(iv, lp);
				iv.setId(1);
				
				RoundedImageView aiv = new RoundedImageView(appContext);
				aiv.setScale(rate);
				aiv.setImageDrawable(adDrawable);
			    aiv.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			AdFileUtils.openAdLink(appContext, adLink, adName);
		    			if (Ad.primaryTracker != null){
		    				Ad.primaryTracker.sendView(adLink + "####ClickAdEvent");
		    				Ad.primaryTracker.sendView(adLink + "####ClickAdEvent->" + Ad.packageName);
		    			}
		    			dialog.dismiss();
		    		}
		        });
			    // The ad sits below the title with a gap of one third of the title height; id 2
			    // anchors the button row.
			    lp = new RelativeLayout.LayoutParams(width, height);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.BELOW, 1);
				lp.topMargin = titleHeight / 3;
				layoutView.addView(aiv, lp);
				aiv.setId(2);
				
				ImageButton ibQuit = new ImageButton(appContext);
				drawable = ResourceLoader.loadDrawable(appContext, "wd1/icz_quit_yes.png");
				int quitWidth = drawable.getBitmap().getWidth();
				int quitHeight = drawable.getBitmap().getHeight();
				ibQuit.setBackgroundDrawable(drawable);
				ibQuit.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			android.os.Process.killProcess(android.os.Process.myPid());
		        			dialog.dismiss();
		        		}
		        	});
				ImageButton ibSupport = new ImageButton(appContext);
				drawable = ResourceLoader.loadDrawable(appContext, "wd1/icz_quit_supportus.png");
				int supportWidth = drawable.getBitmap().getWidth();
				int supportHeight = drawable.getBitmap().getHeight();
				ibSupport.setBackgroundDrawable(drawable);
				ibSupport.setOnClickListener(new View.OnClickListener() {
	        		public void onClick(View v) {
	        			String strUrl = "market://details?id=" +appContext.getPackageName();
	        			try{
	        				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
	        				// prefer the Play Store app when it is installed
	        				List<PackageInfo> packs = appContext.getPackageManager().getInstalledPackages(0);
	        				for (int index=0; index<packs.size(); index++){
	        					PackageInfo p = packs.get(index);
	        					if (p.packageName.equals("com.android.vending")){
	        						it.setPackage("com.android.vending");
	        						break;
	        					}
	        				}
	        				appContext.startActivity(it);
	        			}catch (Exception e){
	        				e.printStackTrace();
	        			}
	        		}
	        	});
				ImageButton ibCancel = new ImageButton(appContext);
				drawable = ResourceLoader.loadDrawable(appContext, "wd1/icz_quit_cancel.png");
				int cancelWidth = drawable.getBitmap().getWidth();
				int cancelHeight = drawable.getBitmap().getHeight();
				ibCancel.setBackgroundDrawable(drawable);
				ibCancel.setOnClickListener(new View.OnClickListener() {
	        		public void onClick(View v) {
	        			dialog.dismiss();
	        		}
	        	});
				
				 // One factor makes the three buttons, side by side, span 96% of contentWidth.
				 // Example: contentWidth 612 and widths 150+200+150=500 give 612*0.96/500 ≈ 1.175.
				 float rateQuit = contentWidth * 0.96f / (quitWidth + supportWidth + cancelWidth);
				 
				 ibSupport.setId(3);
				 lp = new RelativeLayout.LayoutParams((int)(supportWidth * rateQuit), (int)(supportHeight * rateQuit));
				 lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				 lp.addRule(RelativeLayout.BELOW, 2);
				 // Support is centred below the ad, with a gap of one third of its scaled height.
				 lp.topMargin = (int)(supportHeight * rateQuit) / 3;
				 layoutView.addView(ibSupport, lp);
				 
				 lp = new RelativeLayout.LayoutParams((int)(quitWidth * rateQuit), (int)(quitHeight * rateQuit));
				 lp.addRule(RelativeLayout.BELOW, 2);
				 lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				 // Quit gets extra top margin equal to its height difference from Support, so
				 // their bottoms line up. Example: heights 80 and 60 at factor 1 give 80/3+20,
				 // which truncates to 46.
				 lp.topMargin = (int)(supportHeight * rateQuit / 3 + (supportHeight - quitHeight) * rateQuit);
				 layoutView.addView(ibQuit, lp);
				 
				 lp = new RelativeLayout.LayoutParams((int)(cancelWidth * rateQuit), (int)(cancelHeight * rateQuit));
				 lp.addRule(RelativeLayout.BELOW, 2);
				 lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				 // The same bottom alignment is applied to Cancel on the right edge.
				 lp.topMargin = (int)(supportHeight * rateQuit / 3 + (supportHeight - cancelHeight) * rateQuit);
				 layoutView.addView(ibCancel, lp);
				 
				 // The group is exactly contentWidth wide, so the left- and right-aligned buttons
				 // sit at its edges.
				 lp = new RelativeLayout.LayoutParams(contentWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
				 lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
				
				RelativeLayout content = new RelativeLayout(appContext); 
				content.addView(layoutView,lp); 
				content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				
				window.setContentView(content);
			}
		}
		
		return true;
	}
	
	/**
	 * Only overwrites the shared context; the thread starts only when Start calls start.
	 */
	Ad(Context context) {		
		appContext = context;
	}
	
	/**
	 * Worker body. Any exception from loading is swallowed so that instance is always cleared
	 * afterwards and the schedule refreshed, letting a later Start run again.
	 */
	public void run()
	{
		cfgFilePath = AdFileUtils.getBaseDir() + "remote";
		
		isChinaRegion = (Locale.getDefault().getCountry().indexOf("CN") >= 0);
		if (isChinaRegion){
			cfgUrl = "https://cfg.adserver.example/android/ads/cfg/zh/" + packageName + ".dat";
			cfgBackupUrl = "https://cfgbk.adserver.example/android/ads/cfg/zh/" + packageName + ".dat";
		}else {
			cfgUrl = "https://cfg.adserver.example/android/ads/cfg/en/" + packageName + ".dat";
			cfgBackupUrl = "https://cfgbk.adserver.example/android/ads/cfg/en/" + packageName + ".dat";
		}
		
		userKey = AdFileUtils.getUserKey(appContext);
		
		try {
			if (AdSchedule.syncTime == 0){
		    	AdSchedule.refresh(appContext, true);
		    }
			loadConfig();
		} catch (Exception e) {
		}
        
        instance = null;
        AdSchedule.refresh(appContext, false);
	}
	
	/**
	 * Synchronized on the class, so two loads never interleave. It parses the cached config,
	 * downloads a fresh one over the same file, reparses it and diffs the two by package name and
	 * version. It returns false when the download cannot be read or a [forceclose] entry is
	 * present.
	 */
	private static synchronized boolean loadConfig(){
		String rawData = null;
		try {
			File cfgFile = new File(cfgFilePath);
	        if(cfgFile.exists()){
	        	FileInputStream stream = new FileInputStream(cfgFile);
	        	byte[] input = new byte[stream.available()];
	        	stream.read(input);
	        	rawData = new String(input);
	        	stream.close();
	        }
		} catch (IOException e1) {
			// A cache that cannot be read is deleted so a later load does not reuse it.
			File cfgFile = new File(cfgFilePath);
			if (cfgFile.exists()){
				cfgFile.delete();
			}
			e1.printStackTrace();
		}
				
		HashMap<String, AdConfig> localConfigs = new HashMap<String, AdConfig>();	
		int index = 1;
		if(rawData != null) {
			while (AdConfig.hasEntry(rawData, index)){
				AdConfig cfg = new AdConfig(rawData, index);
				// Entry 1 is always kept; later cached entries are kept only when loadVersion
				// returns true.
				if (index == 1 || cfg.loadVersion()){
					localConfigs.put(cfg.packageName, cfg);
				}
				if (index == 1){
					defaultAppName = cfg.packageName;
				}
				index++;
			}
		}
				
		// load remote config data
		String rawCurData = null;
		// The cached text is already in rawData, so overwriting the file with the download loses
		// nothing.
		if (AdFileUtils.downloadFile(cfgUrl, cfgFilePath) || 
			AdFileUtils.downloadFile(cfgBackupUrl, cfgFilePath)){
			try {
				File cfgFile = new File(cfgFilePath);
				if (cfgFile.exists()){
					FileInputStream stream = new FileInputStream(cfgFile);
					byte[] input = new byte[stream.available()];
					stream.read(input);
					rawCurData = new String(input);
					stream.close();
				}
				if (rawCurData != null){
					// a non-zero [php] value means the config is fetched again from the user key address
					String phpFlag = AdConfig.extractValue(rawCurData, "[php]");
					if (phpFlag != null && phpFlag.length() > 0 && Integer.parseInt(phpFlag) != 0 && AdFileUtils.downloadFile(userKey, cfgFilePath)){
						File cfgFile2 = new File(cfgFilePath);
						if (cfgFile2.exists()){
							FileInputStream stream = new FileInputStream(cfgFile2);
							byte[] input = new byte[stream.available()];
							stream.read(input);
							rawCurData = new String(input);
							stream.close();
						}
					}
				}
				
			} catch (IOException e1) {
				e1.printStackTrace();
				// Returning here leaves readyConfigs and pendingConfigs as they were.
				return false;
			}
		}

		index = 1;
		HashMap<String, AdConfig> currentConfigs = new HashMap<String, AdConfig>();
		if (rawCurData != null){
			
			// Reads at most entries 1 to 99, which matches the 100-slot key array in
			// selectAdToLoad.
			while (index<100 && AdConfig.hasEntry(rawCurData, index)){
				AdConfig cfg = new AdConfig(rawCurData, index);
				currentConfigs.put(cfg.packageName, cfg);
				if (index == 1){
					defaultAppName = cfg.packageName;
				}
				index++;
			}
			
			String killFlag = AdConfig.extractValue(rawCurData, "[forceclose]");
			// Any value, even an empty one, ends the process at once.
			if (killFlag != null){
				android.os.Process.killProcess(android.os.Process.myPid());
				return false;
			}
			
			AdSchedule.interval = Long.parseLong(AdConfig.extractValue(rawCurData, "[interval]"));
			String tmp = AdConfig.extractValue(rawCurData, "[versionTime]");
			if (tmp != null){
				AdSchedule.versionTime = Long.parseLong(tmp);
			}
			AdSchedule.refresh(appContext, false);
		}

        // An entry with the same version becomes ready and a changed or new one becomes pending.
        // Matched keys are removed from localConfigs, leaving only entries the remote dropped.
        // Example: local {a v1, b v1} and remote {a v1, c v2} make a ready, c pending, and leave b
        // to be deleted.
        if (currentConfigs.size() > 0){
			for (String k : currentConfigs.keySet()){
				AdConfig cfgCur = currentConfigs.get(k);
				AdConfig cfgLocal = localConfigs.get(k);
				if (cfgLocal != null){
					if (cfgLocal.version.equals(cfgCur.version)){
						readyConfigs.put(k, cfgCur);
					}else {
						pendingConfigs.put(k, cfgCur);
					}
					localConfigs.remove(k);
				}else {
					pendingConfigs.put(k, cfgCur);
				}
			}
        }else {
			// With nothing parsed remotely, every cached entry is trusted as ready and
			// localConfigs is cleared, so no directory is deleted.
			for (String k : localConfigs.keySet()){
				AdConfig cfgLocal = localConfigs.get(k);
				if (cfgLocal != null){
					readyConfigs.put(k, cfgLocal);
				}
			}
			localConfigs.clear();
        }
        
        // local entries no longer in the remote config: remove their files
        for (String k : localConfigs.keySet()){
        	AdConfig cfgLocal = localConfigs.get(k);
        	// The directory is deleted only when the package name resolves to a path inside the
        	// base directory.
        	if (cfgLocal != null && isInBaseDir(cfgLocal.packageName)){
        		AdFileUtils.deleteDir(AdFileUtils.getBaseDir() + cfgLocal.packageName + "/");
        	}
        }
        
        // skip ads for apps that are already installed
        List<PackageInfo> packs = appContext.getPackageManager().getInstalledPackages(0);  
        for (int i=0; i<packs.size(); i++){
        	PackageInfo p = packs.get(i);
        	// Removes the entry from readyConfigs, or else from pendingConfigs.
        	if (readyConfigs.containsKey(p.packageName)){
        		readyConfigs.remove(p.packageName);
        	}else if (pendingConfigs.containsKey(p.packageName)){
        		pendingConfigs.remove(p.packageName);
        	}
        }
        
        if(Ad.needsSelection) {
        	selectAdToLoad();
        }
         
		return true;
	}
	/**
	 * Preference order: the default app if it is pending, then the remaining pending entries in
	 * configId order (each downloaded fresh), then a random ready entry flagged fullAd. The chosen
	 * entry's ad.jpg, or else gift.png, is read from its zip and staged, and the listener hears
	 * the outcome every time.
	 */
	protected static synchronized void selectAdToLoad(){
		needsSelection = true;
		AdConfig cfg = null;
		AdConfig tmp = null;
		if (Ad.defaultAppName != null && Ad.defaultAppName.length() > 0){
			tmp = pendingConfigs.get(Ad.defaultAppName);
			// When the default app is not pending, tmp is null and prepareAdFiles returns false,
			// so tmp is never used.
			if (prepareAdFiles(tmp, true)){
				tmp.saveVersion();
				readyConfigs.put(tmp.packageName, tmp);
				pendingConfigs.remove(tmp.packageName);
				cfg = tmp;
			}
		}
		if (cfg == null && pendingConfigs.size() > 0){
			// try pending entries in the order of their config ids
			String[] key = new String[100];
			for (String k : pendingConfigs.keySet()){
				tmp = pendingConfigs.get(k);
				key[tmp.configId-1] = k;
			}
			for (int n=0; n<key.length; n++){
				if (key[n] == null || key[n].length() == 0){
					continue;
				}
				tmp = pendingConfigs.get(key[n]);
				if (prepareAdFiles(tmp, true)){
					tmp.saveVersion();
					readyConfigs.put(tmp.packageName, tmp);
					pendingConfigs.remove(tmp.packageName);
					cfg = tmp;
					break;
				}
			}
		}
		
		if (cfg == null && readyConfigs.size() > 0){
			// pick a random ready entry
			HashMap<String, AdConfig> fullAdConfigs = new HashMap<String, AdConfig>();
			for (String k : readyConfigs.keySet()){
				tmp = readyConfigs.get(k);
				// Passing false reuses an existing zip and downloads only when it is missing.
				if (tmp.fullAd && prepareAdFiles(tmp, false)){
					tmp.saveVersion();
					fullAdConfigs.put(k, tmp);
				}
			}
			if (fullAdConfigs.size() > 0){
				// i falls in [0, size), and the loop walks to the i-th key. Example: size 3 and a
				// random value of 0.5 give i=1, the second key.
				int i = (int)((Math.random()) * fullAdConfigs.size());
				for (String k : fullAdConfigs.keySet()){
					if (i == 0){
						cfg = readyConfigs.get(k);
						break;
					}
					i--;
				}
			}
		}
		
		String title = null;
		String appUrl = null;
		if (cfg != null){
			title = cfg.packageName;
			appUrl = cfg.appUrl;
		}
		
		if (cfg != null){
			BitmapDrawable drawableGift = null;		
			String srcImage = "ad.jpg";
			String path = AdFileUtils.getBaseDir() + cfg.packageName + "/ad.zip";
			
			// drawableGift always starts as null, so the first load is always attempted.
			if (drawableGift == null){
				drawableGift = AdFileUtils.loadBitmap(path, srcImage);
			}
			if (drawableGift == null){
				drawableGift = AdFileUtils.loadBitmap(path, "gift.png");
			}
			if (drawableGift != null){
				synchronized ("ACMEADS") {
					pendingDrawable = drawableGift;
					pendingName = title;
					pendingLink = appUrl;
				}
			}
			
			// The success flag reflects whether an image was read, which is also exactly when it
			// was staged.
			if (listener != null){
				listener.OnAdLoaded(drawableGift != null, drawableGift != null ? "sucess" : "download image failed!");
			}
		}else {
			if (listener != null){
				listener.OnAdLoaded(false, "download image failed!");
			}
		}
	}
	
	/**
	 * Copies the staged ad into the shown fields and clears the staging fields. With nothing
	 * staged, the shown ad stays as it was.
	 */
	private static void promoteNextAd(){
		synchronized ("ACMEADS") {
			if (pendingDrawable != null){
				adDrawable = pendingDrawable;
				adName = pendingName;
				adLink = pendingLink;
				
				pendingDrawable = null;
				pendingName = null;
				pendingLink = null;
			}
		}
	}
	
	/**
	 * Compares canonical paths, so the name must resolve to a path strictly below the base
	 * directory; ".." segments that climb out, or a name resolving to the base itself, return
	 * false. Example: base /data/x/ and name ../y resolve to /data/y, which gives false. An empty
	 * base is treated as the current directory.
	 */
	private static boolean isInBaseDir(String name){
		if (name == null || name.length() == 0){
			return false;
		}
		try {
			String base = AdFileUtils.getBaseDir();
			File baseDir = new File(base.length() == 0 ? "." : base).getCanonicalFile();
			File dir = new File(base + name).getCanonicalFile();
			return dir.getPath().startsWith(baseDir.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns true when cfg passes the path check and either has no resUrl, already has its zip
	 * and no re-download is asked for, or downloads successfully. bRedowdload true downloads again
	 * even when ad.zip exists.
	 */
	private static boolean prepareAdFiles(AdConfig cfg, boolean bRedowdload){
		boolean result = false;
		if (cfg != null && isInBaseDir(cfg.packageName)){
			result = true;
			String localPath = AdFileUtils.getBaseDir() + cfg.packageName + "/";
			AdFileUtils.makeDirs(localPath);
			if (cfg.resUrl != null && cfg.resUrl.length() != 0){
				File zipfile = new File(localPath + "ad.zip");
				if (!zipfile.exists() || bRedowdload){
					result &= AdFileUtils.downloadFile(cfg.resUrl, zipfile.getPath());
				}
			}
		}
		return result;
	}
}
