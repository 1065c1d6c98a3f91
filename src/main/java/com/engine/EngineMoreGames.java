/*
 * Shows a "more games" web page in a WebView, picking the Chinese or English page from the default
 * locale's country, with a spinner centred until a page finishes loading. The WebView keeps no
 * link inside itself: geUrlType sorts each tapped URL, market links go to loadmarket, close links
 * are ignored, and every other link goes to loadurl, which opens it in an outside app through an
 * ACTION_VIEW intent on a new thread. If starting the market intent throws, loadmarket rewrites
 * the link to a web store address and hands it to loadurl.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Locale;

public class EngineMoreGames extends Activity
{
	/**
	 * URL kinds returned by geUrlType; Web_Http and Web_Normal both end in loadurl.
	 */
	public static final int Web_Close = 3;
	public static final int Web_Http = 1;
	public static final int Web_Market = 2;
	public static final int Web_Normal = 0;
	public static String homeUrl="http://games.example/android/moregames/en/index.html";  //換成自己設定的網頁
	public static String cnhomeUrl="http://games.example/android/moregames/zh/index.html";  //換成自己設定的網頁
	private RelativeLayout relativeLayout;  
	private ProgressBar mProgressBar;
	private WebView mWebView;  
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		relativeLayout = new RelativeLayout(this);  
		setContentView(relativeLayout);  
		mProgressBar = new ProgressBar(this);  
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(  
				30, 30);  
		rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);  
		mProgressBar.setLayoutParams(rl);  
		relativeLayout.addView(mProgressBar);  
		mWebView = new WebView(this);  
		RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(  
				RelativeLayout.LayoutParams.FILL_PARENT,  
				RelativeLayout.LayoutParams.WRAP_CONTENT);  
		// Added after the spinner, so it is drawn above it where they overlap.
		relativeLayout.addView(mWebView,webLayoutParams);  
		//一下為了支援JS這段設定是必須的
		mWebView.getSettings().setJavaScriptEnabled(true);  
		mWebView.getSettings().setSupportZoom(false);  
		mWebView.getSettings().setBuiltInZoomControls(true);     
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);     
		mWebView.requestFocus();
		//依部分備注設定讀取的網頁，填入上面設定好的網址
		Locale loc = Locale.getDefault();
		String country=loc.getCountry();
		// A substring test on the country code, so a zh_CN locale gives "CN" and loads cnhomeUrl,
		// while "US" or "TW" loads homeUrl.
		if((country.indexOf("CN")!=-1))
		{
			mWebView.loadUrl(cnhomeUrl);
		}
		else
		{
			mWebView.loadUrl(homeUrl);
		}
		mWebView.setWebViewClient(new  WebViewClient()
		{ 
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{ 
				//如果載入的URL是一般網址則以Intent交給外部程式開啟。

				//如果是Market則執行Intent的Action.View行等於打開Google Market後連至該URL

				//如果是close則不做任何處理。

				switch(geUrlType(url)) 
				{
				// A close: link is consumed with no action, so the current page stays.
				case Web_Close:

					break;
				case Web_Market:

					loadmarket(view, url);

					break;
				case Web_Http:
				default:

					loadurl(view, url);

					break;
				}
				// Returning true for every URL means the WebView itself never navigates away from
				// the first page.
				return true;
			}
			public void onPageFinished(WebView view, String url)
			{
				// Runs after each page load; once GONE, the spinner is never shown again.
				mProgressBar.setVisibility(View.GONE);
			}
		});  
	}

	@Override
	protected void onPause(){
		super.onPause();      	
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onStart(){
		super.onStart();
	}
	@Override
	protected void onStop(){
		super.onStop();
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		return super.onKeyDown(keyCode, msg);
	}

	public static int geUrlType(String url) {
		if (url.contains("http://"))
			return Web_Http;
		else if (url.contains("market:"))
			return Web_Market;
		else if (url.contains("close:"))
			return Web_Close;
		else
			return Web_Normal;
	}
	public void loadurl(final WebView view,final String url)
	{
		new Thread(){
			public void run(){
				try{
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				}catch (Exception e) {
					// Errors are only printed; nothing else happens when no app opens the URL.
					e.printStackTrace();
				}
			}
		}.start();
	}
	public void loadmarket(WebView view, String urladdr) {
		try {
			Uri uri = Uri.parse(urladdr);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		} catch (Exception e) {
			//沒有Market可開啟時改用網頁版商店
			String strHttp=urladdr.replaceFirst("market://","https://play.google.com/store/apps/");
			loadurl(view, strHttp);
		}
	}
}
