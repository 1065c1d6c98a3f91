/*
 * Hosts a native game engine inside an Android activity and exposes static entry points that the
 * engine calls for audio, ads, sharing, dialogs and Google Play Games. onCreate must run first: it
 * publishes the instance in engineActive, builds the static audio and accelerometer helpers and
 * the main-thread message handler, stacks the GL view, ad layer and a hidden spinner in one
 * RelativeLayout, and then calls nativeOnCreate. Static callers never touch views directly; they
 * either send a typed Message to handler or post a Runnable to adsHandler, so the UI work runs on
 * the thread that created the activity. Google sign-in is built lazily by SigneInGoogle, and the
 * leaderboard and achievement methods act only when that helper reports a signed-in player.
 */
package com.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gamehelp.GameHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.garvivik.Ad;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class EngineActive extends Activity implements GameHelper.GameHelperListener {
    
    /**
     * Assigned in onCreate to the newest activity instance; every static method and Runnable below
     * reaches the activity through it, so they throw if called before the first onCreate.
     */
    public static EngineActive engineActive = null;
    /**
     * Message codes that the switch in onCreate's handler dispatches on; each public static sender
     * sets one of them as msg.what.
     */
    private static final int HANDLER_SHOW_DIALOG = 1;
    private static final int HANDLER_SHOW_URL = 2;
    private static final int HANDLER_STORE_OPEN = 3;
    private static final int HANDLE_SHARE_APP = 4;
    private static final int HANDLE_SHARE_MSG = 5;
    private static final int HANDLE_SHOW_TIPS = 6;
    private static final int HANDLE_SHOW_FULL_AD = 7;
    private static final int HANDLE_SHARE_FIXTOOL = 8;
    private static final int HANDLE_LOGIN_GOOGLE = 9;
    private static final int HANDLE_SHARE_FIXTOOL_URL = 10;
    /**
     * Passed to GameHelper in SigneInGoogle to request the games client.
     */
    public static final int  CLIENT_GAMES = 1;
    private static String packageName;
    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * looper and lets engine code queue UI work from any thread.
     */
    private static Handler handler;
    private static EngineAccelerometer accelerometer;
    /**
     * Remembers whether the game asked for tilt input, so onPause and onResume only toggle the
     * sensor when it is wanted.
     */
    private static boolean enableAccelerometer;
    private static EngineMusic backgroundMusicPlayer;
    private static EngineSound soundPlayer;
    private static ProgressBar mProgressBar;

    
    /**
     * Each of these Runnables reads engineActive when it runs, not when it is built, so it always
     * acts on the current activity; they are posted to adsHandler by the matching static methods.
     */
    static final Runnable unshowAdsRunnable = new Runnable() {
          public void run() {
          if (engineActive.admgr != null)
          {
        	  engineActive.admgr.hideAd();
          }
        }
    };
    
    /**
     * Handed to admgr.Init inside onCreate, so a subclass must assign it before
     * EngineActive.onCreate runs its Init call; it stays null otherwise.
     */
    protected String selfAnalyKey = null;

    static final Runnable showAdsRunnable = new Runnable() {
        public void run() {
        if (engineActive.admgr != null)
        {
      	  engineActive.admgr.showAd();
        }
      }
  };
  static final Runnable topAdsRunnable = new Runnable() {
      public void run() {
      if (engineActive.admgr != null)
      {
    	  engineActive.admgr.topAd();
      }
    }
   };
  static final Runnable bottomAdsRunnable = new Runnable() {
          public void run() {
          if (engineActive.admgr != null)
          {
        	  engineActive.admgr.bottomAd();
          }
        }
   };
  
  static final Runnable quitAD = new Runnable() {
      public void run() {
    	  engineActive.showQuitAd();
    }
  };
  
  static final Runnable showLoading = new Runnable() {
      public void run() {
    	  engineActive._ShowLoading(true);
    }
  };
  
  static final Runnable hideLoading = new Runnable() {
      public void run() {
    	  engineActive._ShowLoading(false);
    }
  };
    
    private EngineGLView2 mGLView;
    RelativeLayout layout;
    
    /**
     * Share templates with positional placeholders; strShareScore also uses a third argument for
     * the score, and the Chinese variant is chosen by shareFixToolUrl.
     */
    public String strShareApp = "I'm playing %1$s, %2$s";
    public String strShareAppZh = "一起来玩 %1$s, %2$s";
    public String strShareScore = "I'm playing %1$s, I got new score :%3$s , %2$s";
    
    public AdMgr admgr = new AdMgr();
    
    /**
     * Built during construction, so it binds to the thread that creates the activity; the ad and
     * loading Runnables are posted here.
     */
    final Handler adsHandler = new Handler();
    
    /**
     * Stays null until the first Google login request, which is why every Play Games path checks
     * it before use.
     */
    private GameHelper mGameHelp = null;
    
    protected int mRequestedClients = CLIENT_GAMES;
    
    @SuppressLint("HandlerLeak")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Published before anything else so static calls made from the native code started
            // later in this method already find the instance.
            engineActive = this;
            enableAccelerometer = false;
            accelerometer = new EngineAccelerometer(this);
            backgroundMusicPlayer = new EngineMusic(this);
            soundPlayer = new EngineSound(this);
            
            // Message Handler
            handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                            switch (msg.what) {
                                    // ShowDialog
                                    case HANDLER_SHOW_DIALOG:
                                    		EngineActive.this.showDialog(((DialogMessage)msg.obj).title, ((DialogMessage)msg.obj).message);
                                            break;
                                    // Show Link
                                    case HANDLER_SHOW_URL:
                                            try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)msg.obj));
                                                    EngineActive.this.startActivity(intent);
                                            } catch (Exception e) {
                                                    e.printStackTrace();
                                            }
                                            break;
                                    // Show store
                                    case HANDLER_STORE_OPEN:
                                            EngineActive.this.ShowStore();
                                            break;  
                                    case HANDLE_SHARE_APP:
                                    		EngineActive.this.showShareFromCover();
                                    		break;
                                    case HANDLE_SHARE_MSG:
                                    		EngineActive.this.showShareFromScore((String)msg.obj);
                                    		break;
                                    case HANDLE_SHOW_TIPS:
                                    		EngineActive.this.showTips((String)msg.obj);
                                    		break;
                                    case HANDLE_SHOW_FULL_AD:
                                    		if (EngineActive.this.admgr != null)
                                    		{
                                    			// ShowFullSceneAd sends arg1 = 1 and HideFullSceneAd
                                    			// sends 0, so 1 becomes true and 0 becomes false.
                                    			boolean bshow = msg.arg1 != 0;
                                    			EngineActive.this.admgr.showFullAd(bshow);
                                    		}
                                    		break;
                                    case HANDLE_SHARE_FIXTOOL:
                                    		EngineActive.this.shareFixTool((String)msg.obj);
                                    		break;
                                    case HANDLE_SHARE_FIXTOOL_URL:
                                    		// This code carries two strings: the tool name travels
                                    		// in msg.obj and the URL in the Bundle under key
                                    		// "strurl", as packed by ShareAppFixToolUrl.
                                    		Bundle b = msg.getData();
                                    		String strurl = b.getString("strurl");
                                    		EngineActive.this.shareFixToolUrl((String)msg.obj, strurl);
                                    		break;
                                    case HANDLE_LOGIN_GOOGLE:
                                    		EngineActive.this.SigneInGoogle();
                                    		break;
                                    default:
                                            break;
                            }
                    }
            };
            
            // Keeps the display awake while this window is visible, since play may go long without
            // touches.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
            // Gives the native side the external storage root before the views and nativeOnCreate,
            // so native code already knows that path when it is created.
            nativeEnvJ2C(Environment.getExternalStorageDirectory().getAbsolutePath());

            
            layout = new RelativeLayout(this);

            mGLView =  new EngineGLView2(this);
            RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
            	      RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The GL view is added first and fills the parent, so later children such as ads and
            // the spinner draw above it.
            layout.addView(mGLView,layParam);
            
            if (admgr != null)
            {
          	   // Registers the Wedo1 full-screen ad at index 0 before Init receives the layout and
          	   // GL view; startFullAd is only called at the end of onCreate.
          	   admgr.AddFullAd(new Wedo1(admgr,this),0);
          	   admgr.Init(this, layout, mGLView,this.selfAnalyKey);
            }
            
            try {
            	mProgressBar = new ProgressBar(this);
            	RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(60,60);
            	// The value -1 equals RelativeLayout.TRUE, which turns the centring rule on; the
            	// spinner is a 60 by 60 pixel square in the middle of the screen.
            	progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            	mProgressBar.setLayoutParams(progressParams);
                layout.addView(mProgressBar);
                // Starts hidden; _ShowLoading toggles it, and a failure here is logged and leaves
                // mProgressBar possibly unattached.
                mProgressBar.setVisibility(View.GONE);
              } catch (Exception ex) {
                ex.printStackTrace();
              }

            // The content view is set before nativeOnCreate so the GL view is attached to the
            // window when the engine starts.
            setContentView(layout);
            nativeOnCreate();
            if (admgr != null)
            {
          	  admgr.startFullAd();
            }

    }


    @Override
    protected void onPause() {
            super.onPause();
            if (mGLView != null)
            {
            	mGLView.onPause();
          }
            // Disables the sensor only if the game enabled it, so the flag still holds the game's
            // choice when onResume turns it back on.
            if (enableAccelerometer)
                    accelerometer.disable();
    }

    @Override
    protected void onResume() {
            super.onResume();
            if (mGLView != null)
            {
            	mGLView.onResume();
            }
            if (enableAccelerometer)
                    accelerometer.enable();
    }
    
    @Override
    public void onDestroy() {
            // The native engine is torn down before the activity's own teardown, ads and audio.
            nativeOnDestroy();
            super.onDestroy();
            if (admgr != null)
            {
            	admgr.OnDestroy();
            }
            stopBackgroundMusic();
            stopAllEffects();
    }
    
    /**
     * Stores the package name returned later by getAppPackageName, which yields null until this
     * method has run, then passes the installed APK path (sourceDir) to native code; a missing
     * package aborts with a RuntimeException.
     */
    protected void setPackageName() {
            packageName = getApplication().getPackageName();
                        
            // Set the stuff
            PackageManager packMgmr = getApplication().getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = packMgmr.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException("Unable to locate assets, aborting...");
        }
            String apkFilePath = applicationInfo.sourceDir;
            Log.w("apk path", apkFilePath);
            nativeSetPaths(apkFilePath);
    }
    
    /**
     * Forwards a sensor event to the GL view; events are dropped when the view has not been built.
     */
    public void sendAccelerometer(EngineEvent lastEvent) {
        if (mGLView != null)
        	mGLView.sendAccelerometer(lastEvent);
    }

    

    /**
     * Requires onCreate to have created accelerometer; the flag is set so lifecycle pauses
     * re-enable it correctly.
     */
    public static void enableAccelerometer() {
            enableAccelerometer = true;
            accelerometer.enable();
    }

    public static void disableAccelerometer() {
            enableAccelerometer = false;
            accelerometer.disable();
    }
    
    /**
     * Stops all audio and then kills the app's own process, so no further lifecycle callbacks such
     * as onDestroy run.
     */
    public static void quitApp() {
    	        stopBackgroundMusic();
    	        stopAllEffects();
    	        android.os.Process.killProcess(android.os.Process.myPid());
    }

	public static boolean GooglePlayServicesIsEnable() {
		// Uses the static instance as context; any result other than SUCCESS, such as a missing or
		// outdated service, yields false.
		int res = GooglePlayServicesUtil.isGooglePlayServicesAvailable(engineActive);
        return res == ConnectionResult.SUCCESS;
	}
    
    /**
     * preload the background music
     * @param path the path of the background music file
     */
    public static void preloadBackgroundMusic(String path) {
            backgroundMusicPlayer.preloadBackgroundMusic(path);
    }
    
    /**
     * play background music
     * @param path the path of the background music file
     * @param isLoop whether the background music loop or not
     */
    public static void playBackgroundMusic(String path, boolean isLoop) {
            backgroundMusicPlayer.playBackgroundMusic(path, isLoop);
    }
    
    /**
     * stop the background music
     */
    public static void stopBackgroundMusic() {
            backgroundMusicPlayer.stopBackgroundMusic();
    }
    
    /**
     * pause the background music
     */
    public static void pauseBackgroundMusic() {
            backgroundMusicPlayer.pauseBackgroundMusic();
    }
    
    /**
     * resume the background music
     */
    public static void resumeBackgroundMusic() {
            backgroundMusicPlayer.resumeBackgroundMusic();
    }
    
    /**
     * rewind the background music
     */
    public static void rewindBackgroundMusic() {
            backgroundMusicPlayer.rewindBackgroundMusic();
    }
    
    /**
     * check whether the background music is playing
     * @return if is playing return true,or return false
     */
    public static boolean isBackgroundMusicPlaying() {
            return backgroundMusicPlayer.isBackgroundMusicPlaying();
    }
    
    /**
     * get the volume of the background music
     * @return volume value
     */
    public static float getBackgroundMusicVolume() {
            return backgroundMusicPlayer.getBackgroundVolume();
    }
    
    /**
     * set the volume of background music
     * @param volume the new volume
     */
    public static void setBackgroundMusicVolume(float volume) {
            backgroundMusicPlayer.setBackgroundVolume(volume);
    }
    
    /**
     * play sound effect
     * @param path the path of the effect file
     * @param isLoop whether the effect loop or not
     * @return return the stream id
     */
    public static int playEffect(String path, boolean isLoop) {
            return soundPlayer.playEffect(path, isLoop);
    }
    
    /**
     * stop the play of the special effect
     * @param streamId the return value of function playEffect
     */
    public static void stopEffect(int streamId) {
            soundPlayer.stopEffect(streamId);
    }
    
    /**
     * stop all the effect
     */
    public static void stopAllEffects() {
            soundPlayer.stopAllEffects();
    }
    
    /**
     * Sets the playback rate of the stream.
     * @param streamId Stream ID
     * @param rate playback rate
     */
    public static void setEffectRate(int streamId,float rate) {
            soundPlayer.setEffectRate(streamId, rate);
    }
    
    
    /**
     * pause the special effect
     * @param streamId the return value of function playEffect
     */
    public static void pauseEffect(int streamId) {
            soundPlayer.pauseEffect(streamId);
    }
    
    /**
     * resume the special effect
     * @param streamId the return value of function playEffect
     */
    public static void resumeEffect(int streamId) {
            soundPlayer.resumeEffect(streamId);
    }
    
    /**
     * pause all the effect
     */
    public static void pauseAllEffects() {
            soundPlayer.pauseAllEffects();
    }
    
    /**
     * resume all the effect
     */
    public static void resumeAllEffects() {
            soundPlayer.resumeAllEffects();
    }
    
    /**
     * get the volume of the effect
     * @return volume value
     */
    public static float getEffectsVolume() {
            return soundPlayer.getEffectsVolume();
    }
    
    /**
     * set the volume of the effect
     * @param volume the new volume
     */
    public static void setEffectsVolume(float volume) {
            soundPlayer.setEffectsVolume(volume);
    }
    
    /**
     * preload the effect
     * @param path the path of the effect file
     */
    public static void preloadEffect(String path) {
            soundPlayer.preloadEffect(path);
    }
    
    /**
     * unload the effect
     * @param path the path of the effect file
     */
    public static void unloadEffect(String path) {
            soundPlayer.unloadEffect(path);
    }
    
    /**
     * release the sound resource
     */
    public static void end() {
            backgroundMusicPlayer.end();
            soundPlayer.end();
    }
    
    /**
     * Null until setPackageName has stored the package name.
     */
    public static String getAppPackageName() {
    	        return packageName;
    }
    
    public static String getCurrentLanguage() {
    	        // Returns the bare language code such as "en" or "zh", without region.
    	        return Locale.getDefault().getLanguage();
    }
    
    /**
     * Opens the EngineMoreGames activity; a failure to start it is only logged.
     */
    public static void ShowMoreGames() {
    	        try {
	                Intent intent=new Intent();
	                intent.setClass(EngineActive.engineActive, EngineMoreGames.class);
	                EngineActive.engineActive.startActivity(intent);
    	        
    	        } catch (Exception e) {
                e.printStackTrace();
    	        }
    }
    
    /**
     * Wraps title and text in a DialogMessage and queues it, so the dialog is built on the main
     * thread by showDialog.
     */
    public static void showMessageBox(String title, String msgText) {
	        Message msg = new Message();
	        msg.what = HANDLER_SHOW_DIALOG;
	        msg.obj = new DialogMessage(title, msgText);
	        handler.sendMessage(msg);
    }
    
    /**
     * The URL string is parsed into a VIEW intent on the main thread; an unparseable link or no
     * matching app is caught and logged there.
     */
    public static void ShowLink(String url) {
            Message msg = new Message();
            msg.what = HANDLER_SHOW_URL;
            msg.obj = url;
            handler.sendMessage(msg);
    }
    
    // Dialog
    protected void showDialog(String title, String message) {
        Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                    }
            }).create();
        dialog.show();
    }
    
    /**
     * These four wrappers only post to adsHandler; the actual AdMgr call happens later on the main
     * thread and is skipped if admgr is null.
     */
    public static void ShowAd() {
            engineActive.adsHandler.post(showAdsRunnable);
    }
        
    public static void HideAd() {
            engineActive.adsHandler.post(unshowAdsRunnable);
    }
    
    public static void TopAd()
    {
    	engineActive.adsHandler.post(topAdsRunnable);
    }
    
    public static void BottomAd()
    {
    	engineActive.adsHandler.post(bottomAdsRunnable);
    }

    private void showQuitAd()
	{
		Ad.ShowQuitAd(this);
	}

	/**
	 * Posts quitAD, which runs showQuitAd and hands the activity to Ad.ShowQuitAd on the main
	 * thread.
	 */
	public static void ShowQuitAd()
    {
          engineActive.adsHandler.post(quitAD);
    }
    
    public static void ShowLoading()
    {
    	engineActive.adsHandler.post(showLoading);
    }
    
    public static void HideLoading()
    {
    	engineActive.adsHandler.post(hideLoading);
    }
    
    /**
     * bringToFront moves the spinner to the end of the layout's child order so it stays above
     * views added after it, such as ads.
     */
    private void _ShowLoading(boolean bShow)
    {
    	if (bShow)
    	{
    		mProgressBar.setVisibility(View.VISIBLE);
    		mProgressBar.bringToFront();
    	}
    	else
    	{
    		mProgressBar.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Shows a fixed alert for store requests; the listener dismisses it explicitly.
     */
    protected void ShowStore() {
        Dialog dialog = new AlertDialog.Builder(this).setTitle("Alert").setMessage("Is not opening...").setPositiveButton("Ok", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }
    
    public static void ShowPayStore() {
            Message msg = new Message();
            msg.what = HANDLER_STORE_OPEN;
            handler.sendMessage(msg);
    }
    
    /**
     * Static bridge to an overridable method; this class returns "googleplay" and a subclass can
     * report another store.
     */
    public static String GetPublishPlatform() {
        return engineActive.GetPublishPlatformStr();
    }
    
    protected String GetPublishPlatformStr() {
        return "googleplay";
    }
    
    /**
     * Reads only the first line of /proc/meminfo, takes its second whitespace-separated field in
     * kilobytes and divides by 1024 to get megabytes; an IOException leaves the result at 0.
     */
    public static long GetDeviceMemory(){
    	String path = "/proc/meminfo";
    	long initial_memory = 0L;  
    	
    	try {
    		FileReader fileReader = new FileReader(path);
    		BufferedReader reader = new BufferedReader(fileReader, 8192);
    		String str = reader.readLine();
    		String[] values = str.split("\\s+");
    		// For a first line "MemTotal:   3891288 kB" the split gives ["MemTotal:", "3891288",
    		// "kB"], and 3891288 / 1024 in integer division is 3800.
    		initial_memory = Integer.valueOf(values[1]).intValue() / 1024;
    		reader.close();
    	} catch (IOException ex) {
    	}

    	return initial_memory;
    }
    
    /**
     * Queues a share aimed at the named app; shareFixTool runs it on the main thread.
     */
    public static void ShareAppFixTool(String toolname)
    {

		 Message msg = new Message();
         msg.what = HANDLE_SHARE_FIXTOOL;
         msg.obj = toolname;
         handler.sendMessage(msg);
    }
    
    public static void ShareAppFixToolUrl(String toolname,String strurl)
    {
         Message msg = new Message();
         msg.what = HANDLE_SHARE_FIXTOOL_URL;
         msg.obj = toolname;
         Bundle b = new Bundle();
         b.putString("strurl", strurl);
         msg.setData(b);
         handler.sendMessage(msg);
    }
    
    /**
     * The Facebook and QQ bridges below call overridable hooks that do nothing or return false in
     * this class, so these features exist only when a subclass supplies them.
     */
    public static void C2JFBLogout()
    {
    	engineActive.FacebookLogout();
    }
    
    public static void C2JFBLogin()
    {
    	engineActive.FacebookLogin();
    }
    
    protected void FacebookLogout()
    {
    	
    }
    
    protected void FacebookLogin()
    {
    	
    }
    
    public static boolean C2JIsSupportFacebook()
    {
    	return engineActive.IsSupportFacebook();
    }
    
    public static boolean C2JIsSupportQQ()
    {
    	return engineActive.IsSupportQQ();
    }
    
    protected boolean IsSupportFacebook()
    {
    	return false;
    }
    
    protected boolean IsSupportQQ()
    {
    	return false;
    }
    
    
    public static void C2JLoginQQ()
    {
    	engineActive.LoginQQ();
    }
    
    public static void C2JShareQQ()
    {
    	engineActive.ShareQQ();
    }
    
    public void ShareQQ()
    {
    	
    }
    
    public void LoginQQ()
    {
    	
    }
    
    
    
    /**
     * Queues a share of the app itself with the bundled share.jpg, using strShareApp.
     */
    public static void ShowShareFromCover() {
        Message msg = new Message();
        msg.what = HANDLE_SHARE_APP;
        handler.sendMessage(msg);
    }
    
    /**
     * Queues a score share; the text is passed to ShareUtil with strShareScore and the bundled
     * image.
     */
    public static void ShowShareFromScore(String msgStr) {
        Message msg = new Message();
        msg.what = HANDLE_SHARE_MSG;
        msg.obj = msgStr;
        handler.sendMessage(msg);
    }
    
    private void showShareFromCover() {
    	    ShareUtil.share(this,strShareApp,null,ShareFileUtil.getShareFileFromAsset(this, "share.jpg"));
    }
    
    private void showShareFromScore(String strMsg) {
    	    ShareUtil.share(this, strShareScore,strMsg,ShareFileUtil.getShareFileFromAsset(this, "share.jpg"));
    }  
    
    private void shareFixTool(String appname)
    {
    	ShareUtil.fixtoolshare(appname,this, strShareApp,null,ShareFileUtil.getShareFileFromAsset(this, "share.jpg"));
    }
    
    private void shareFixToolUrl(String strappname,String strurl)
    {
    	// A language code containing "zh" picks the Chinese template; for example "zh" uses
    	// strShareAppZh while "en" uses strShareApp.
    	if (getCurrentLanguage().indexOf("zh") >= 0)
		{
    		ShareUtil.fixtoolshareurl(strappname,strurl,this, strShareAppZh,null,ShareFileUtil.getShareFileFromAsset(this, "share.jpg"));
		}
    	else
    	{
    		ShareUtil.fixtoolshareurl(strappname, strurl, this, strShareApp, null, ShareFileUtil.getShareFileFromAsset(this, "share.jpg"));
    	}
    }
    
    /**
     * Called directly from the caller's thread, unlike the queued share methods.
     */
    public static boolean hasShareTool(String appname)
    {
    	return ShareUtil.hasShareTool(engineActive, appname);
    }
    
    /**
     * Queues a short Toast so engine code can show it from any thread.
     */
    public static void ShowTips(String msgStr)
    {
    	Message msg = new Message();
        msg.what = HANDLE_SHOW_TIPS;
        msg.obj = msgStr;
        handler.sendMessage(msg);
    }
    
	private void showTips(String msg)
    {
    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Before the first login mGameHelp is null, so only the ad manager gets start and stop
     * callbacks.
     */
    protected void onStart() {
        super.onStart();
        if (mGameHelp!=null)
        {
        	mGameHelp.onStart(this);
        }
        if (admgr != null)
        {
        	admgr.OnStart();
        }
    }
    
    protected void onStop() {
        super.onStop();
        if (mGameHelp!=null)
        {
        	mGameHelp.onStop();
        }
        if (admgr != null)
        {
        	admgr.OnStop();
        }
    }
    
    /**
     * Sends arg1 = 1 to request showing; the handler passes true to admgr.showFullAd.
     */
    public static void ShowFullSceneAd()
    {
    	 Message msg = new Message();
         msg.what = HANDLE_SHOW_FULL_AD;
         msg.arg1 = 1;
         handler.sendMessage(msg);
    }
    
    public static void HideFullSceneAd()
    {
    	 Message msg = new Message();
         msg.what = HANDLE_SHOW_FULL_AD;
         msg.arg1 = 0;
         handler.sendMessage(msg);
    }
    
    /**
     * Reads the ad manager's counter directly on the caller's thread; 0 when there is no ad
     * manager.
     */
    public static int FullSceneAdShowTimes()
    {
    	if (engineActive.admgr != null)
    		return engineActive.admgr.fullAdShowTimes;
    	return 0;
    }
    
    /**
     * The game-service methods below forward to overridable instance methods so a subclass can
     * replace the Play Games behaviour.
     */
    public static void ShowLeaderboard(String leaderboardId)
    {
    	engineActive.OnLeaderboard(leaderboardId);
    }
    
    public static void ShowAchievement()
    {
    	engineActive.OnAchievement();
    }
    
    public static void SubmitScore(String leaderboardId, int score) {
    	engineActive.OnReportScore(leaderboardId, score);
	}
    
    public static void UnLockAchievement(String achievementId) {
    	engineActive.OnUnLockAchievement(achievementId);
	}
    
    public static void IncrementAchievement(String achievementId, int numSteps)
    {
    	engineActive.OnIncrementAchievement(achievementId, numSteps);
    }
    
    public static String GetPlayerName()
    {
    	return engineActive.GetCurrentUserName();
    }
    
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Results of activities started with startActivityForResult, including the leaderboard
        // screens, are forwarded to the helper once it exists.
        if (mGameHelp!=null)
        {
        	mGameHelp.onActivityResult(request, response, data);
        }
    }


    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
    }
    
    /**
     * Sign-in is only queued here; SigneInGoogle runs later on the main thread, so a caller cannot
     * expect a signed-in state on return.
     */
    public static void LoginGoogle()
    {
    	Message msg = new Message();
        msg.what = HANDLE_LOGIN_GOOGLE;
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }
    
    public static boolean IsLoginGoogle()
    {
    	// Reports false while the helper has not been created, that is, before any login request.
    	return engineActive.mGameHelp == null?false: engineActive.mGameHelp.isSignedIn();
    }
    
    /**
     * Does nothing when Play Services is unavailable; otherwise it builds the helper once with
     * this activity as listener and begins sign-in only if no player is signed in yet.
     */
    protected void SigneInGoogle()
    {
    	 int res = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		 if (res == ConnectionResult.SUCCESS) {
        	if (mGameHelp == null)
        	{
        		mGameHelp = new GameHelper(this, CLIENT_GAMES);
        		mGameHelp.setup(this);
        	}
        	if (!mGameHelp.isSignedIn())
        	{
        		mGameHelp.beginUserInitiatedSignIn();
        	}
        }
    }
    
    /**
     * Because LoginGoogle only queues sign-in, a call made while signed out opens nothing; the
     * screen opens on a later call after sign-in succeeds.
     */
    public void  OnLeaderboard(String leaderboardId) {
    	// If the user is not signed in, request sign-in.
    	if (mGameHelp == null || !mGameHelp.isSignedIn()) {
    		LoginGoogle();
    	}
    	if (mGameHelp !=null && mGameHelp.isSignedIn())
    	{
    		// A null or empty id shows the list of all leaderboards; any other id opens that
    		// single board.
    		if (leaderboardId == null || leaderboardId.length() == 0)
    		{
    			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGameHelp.getApiClient()), 0);
    		}
    		else
    		{
    			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGameHelp.getApiClient(), leaderboardId), 0);
    		}
    		
    	}
    }


    public void OnAchievement() {
    	// If the user is not signed in, request sign-in.
    	if (mGameHelp == null || !mGameHelp.isSignedIn()) {
    		LoginGoogle();
    	}
    	if (mGameHelp!=null && mGameHelp.isSignedIn())
    	{
    		startActivityForResult(Games.Achievements.getAchievementsIntent(mGameHelp.getApiClient()), 0);
    	}

    }
    
    /**
     * As with the other calls, a score sent while signed out is not stored or retried; only the
     * sign-in request is queued.
     */
    public void OnReportScore(String leaderboardId, int score) {
    	// If the user is not signed in, request sign-in.
    	if (mGameHelp == null || !mGameHelp.isSignedIn()) {
    		LoginGoogle();
    	}
    	if (mGameHelp != null && mGameHelp.isSignedIn())
    	{
    		Games.Leaderboards.submitScore(mGameHelp.getApiClient(),leaderboardId , score);
    	}
    }

    public void OnUnLockAchievement(String achievementid) {
    	// If the user is not signed in, request sign-in.
    	if (mGameHelp == null || !mGameHelp.isSignedIn()) {
    		LoginGoogle();
    	}
    	if (mGameHelp !=null && mGameHelp.isSignedIn())
    	{
    		Games.Achievements.unlockImmediate(mGameHelp.getApiClient(), achievementid);
    	}
    }
    
    public void OnIncrementAchievement(String achievementid,int numSteps) {
    	// If the user is not signed in, request sign-in.
    	if (mGameHelp == null || !mGameHelp.isSignedIn()) {
    		LoginGoogle();
    	}
    	if (mGameHelp !=null && mGameHelp.isSignedIn())
    	{
    		// numSteps is passed unchanged to incrementImmediate.
    		Games.Achievements.incrementImmediate(mGameHelp.getApiClient(), achievementid, numSteps);
    	}
    }

	public String GetCurrentUserName() {
		// Returns an empty string while the helper has not been created.
		if (mGameHelp !=null)
		{
			return Games.Players.getCurrentPlayer(mGameHelp.getApiClient()).getDisplayName();
		}	
		return "";
	}
	
	public Uri GetCurrentUserImageURI() {
		if (mGameHelp !=null)
		{
			return Games.Players.getCurrentPlayer(mGameHelp.getApiClient()).getHiResImageUri();
		}	
		return null;
	}
    
    /**
     * Implemented in native code; of these, this class itself calls only nativeSetPaths,
     * nativeEnvJ2C, nativeOnCreate and nativeOnDestroy.
     */
    private native void nativeSetPaths(String apkPath);
    public native void nativeOnCreate();
    public native void nativeOnDestroy();
    public native void nativeOnPause();
    public native void nativeOnResume();
    public native void nativeInitGL(int width, int height);
    public native void nativeDrawIteration();
    public native void nativeEnvJ2C(String strpath);
    public native void nativeSendEvent(EngineEvent event);
    public native void nativeResize(int width, int height);
    public native void nativeGetStatus(GLViewStatus glViewStatus);
    public native void nativeQQLoginFinish();
    public native void nativeQQShareFinish();
}
