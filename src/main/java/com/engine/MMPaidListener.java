/*
 * Receives purchase SDK callbacks: it records the init status code, forwards each billing result
 * to native code through nativeOnMMStore, and prints summaries of billing, query and unsubscribe
 * results. Only 100 at init and 102 or 104 at billing are treated as success.
 */
package com.engine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MMPaidListener implements OnPurchaseListener
{
	public Purchase   purchase;
	
	private final String TAG = "Engine MM";
	private ProgressDialog mProgressDialog;
	/**
	 * Starts at 211, so isInitailizeSuccess stays false until onInitFinish stores 100.
	 */
	private int		initCode = 211;
	private boolean isChinese = false;
	public int mGetCoins = 0; 
	
	Activity    context;
	private static Handler handler = null; 
	static final int HANDLER_PAY 	= 1;
	
	public MMPaidListener(Activity activity)
	{
		context = activity;
		String curLanguage = Locale.getDefault().getLanguage();
		// Any language code containing "zh" counts; this picks the language of the progress
		// message.
		isChinese =  (curLanguage.indexOf("zh") >= 0);
	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}
	public boolean isInitailizeSuccess() 
	{
		return initCode == 100; 		
	}
	@Override
	public void onBillingFinish(int code, HashMap info) {
		dismissProgressDialog();
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		String paycode = "";
		
		if (info!= null){
            String leftday = (String) info.get("LeftDay");
            if (leftday != null && leftday.trim().length() != 0) {
                result = result + ",剩余时间 ： " + leftday;
            }
            String orderID = (String) info.get("OrderId");
            if (orderID != null && orderID.trim().length() != 0) {
                result = result + ",OrderID ： " + orderID;
            }
            String payCode = (String) info.get("Paycode");
            if (payCode != null && payCode.trim().length() != 0) {
                result = result + ",Paycode:" + payCode;
            }
            String tradeID = (String) info.get("TradeID");
            if (tradeID != null && tradeID.trim().length() != 0) {
                result = result + ",tradeID:" + tradeID;
            }
            String ordertype = (String) info.get("OrderType");
            if (tradeID != null && tradeID.trim().length() != 0) {
                result = result + ",ORDERTYPE:" + ordertype;
            }
            paycode = payCode;

		}
		// Codes 102 and 104 are reported as success with an empty message; every other code is
		// reported as failure with the SDK's reason text, which also replaces the printed summary.
		if (code == 102 || code == 104) {			
			nativeOnMMStore(paycode, true, "");  
		} else {
			nativeOnMMStore(paycode, false, Purchase.getReason(code));
			result = "订购结果：" + Purchase.getReason(code);
		}
		System.out.println(result);
		
	}
	 public static native void nativeOnMMStore(String paycode, boolean result, String msg);	
	@Override
	public void onInitFinish(int code) {
		initCode = code;
		Log.d(TAG, "Init finish, status code = " + code);
	}

	@Override
	public void onQueryFinish(int code, HashMap info) {
		Log.d(TAG, "license finish, status code = " + code);
		String result = "查询成功,该商品已购买";
		// Only code 101 reads the info map, and its fields only extend the printed text.
		if (code != 101) {
			result = "查询结果：" + Purchase.getReason(code);
		} else {
			String leftday = (String) info.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0) {
                result = result + ",剩余时间 ： " + leftday;
            }
            String orderID = (String) info.get("OrderId");
            if (orderID != null && orderID.trim().length() != 0) {
                result = result + ",OrderID ： " + orderID;
            }
            String payCode = (String) info.get("Paycode");
            if (payCode != null && payCode.trim().length() != 0) {
                result = result + ",Paycode:" + payCode;
            }
			
		}
			
		System.out.println(result);
		dismissProgressDialog();
		
	}

	@Override
	public void onUnsubscribeFinish(int code) {
		String result = "退订结果：" + Purchase.getReason(code);
		System.out.println(result);
		dismissProgressDialog();		
	}
	/**
	 * The dialog is built once, on first use, and reused; show is skipped when it is already up.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage(isChinese?"请稍等...":"Please waiting...");
		}
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
}
