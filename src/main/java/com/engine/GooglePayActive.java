/*
 * Adds in-app billing to the engine's activity: initGooglePlay sets up the billing helper, then
 * queries owned items, consuming an owned item from sku_gas_list and reporting owned or bought
 * items to native code through nativeBuyItem. The static BuyItem and QueryItemPrice reach the live
 * instance through self, so they only work after onCreate and after setup has set googleiap_is_ok.
 * A purchase runs through OnBuyClicked, the purchase flow, onActivityResult,
 * mPurchaseFinishedListener and, for gas items, mConsumeFinishedListener. isPayTime counts flows
 * in progress: it rises when one starts and falls when a purchase fails, a non-gas purchase is
 * reported or a consumption ends.
 */
package com.engine;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.gamehelp.GameHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class GooglePayActive extends EngineActive  implements GameHelper.GameHelperListener{
    private static final int RC_REQUEST = 90001;    
    protected IabHelper mIabHelper;
	/**
	 * Number of purchase or consume flows begun and not yet ended; a gas purchase, for example,
	 * raises it in OnBuyClicked and lowers it in onConsumeFinished, so it returns to 0.
	 */
	protected static int isPayTime = 0;
	protected static boolean googleiap_is_ok = false;
	static   String  GOOGLEIAPTAG = "googleplayiap";
	public static String IabPublicKey = "";
    public static GooglePayActive self=null;
	/**
	 * Purchasable SKUs, matched case-insensitively when buying or pricing and exactly when
	 * reporting results; this and sku_gas_list must be non-null before setup finishes or a buy
	 * starts, since the listeners iterate them.
	 */
	public static ArrayList<String> sku_list;
	public static ArrayList<String> sku_gas_list;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	self = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIabHelper != null) mIabHelper.dispose();
        mIabHelper = null;
    }
    
	public static boolean IsGoogleIapOk()
	{
		return googleiap_is_ok;
	}

    
	/**
	 * Buys the item when billing is ready; otherwise the request is dropped with no feedback.
	 */
	public static void BuyItem(String pszItem) {
		if (googleiap_is_ok)
			self.OnBuyClicked(pszItem, "1");
		return ;
	}
	
	/**
	 * Returns "error" when billing isn't ready or the SKU isn't in sku_list; the caller's
	 * spelling, not the list entry, is what getPrice looks up.
	 */
	public static String QueryItemPrice(String type) {

		if(googleiap_is_ok) {
			for(int i = 0; i < sku_list.size(); i++) {
				if (type.equalsIgnoreCase(sku_list.get(i))){
					return self.getPrice(type);
				}
			}
			return "error" ;
		}
		else
		{
			return "error" ;
		}
	}
	private IInAppBillingService billingservice;
	public native void nativeBuyItem(String sku);
	public void initGooglePlay(){
		 String base64EncodedPublicKey = IabPublicKey ;
		 Log.d(GOOGLEIAPTAG, "Creating IAB helper.");
		 mIabHelper = new IabHelper(this, base64EncodedPublicKey);
		 mIabHelper.enableDebugLogging(true);
		 Log.d(GOOGLEIAPTAG, "Starting setup.");
		 mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
			 public void onIabSetupFinished(IabResult result) {
				 Log.d(GOOGLEIAPTAG, "Setup finished.");
				 if(!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				 }
				 googleiap_is_ok = true;
				 Log.d(GOOGLEIAPTAG, "Setup successful. Querying inventory.");
				 mIabHelper.queryInventoryAsync(mGotInventoryListener);
			 }
		 });
	 }
	 /**
	  * Consumes at most one owned gas SKU, the first in sku_gas_list order. Only when none is
	  * owned does it report the first owned sku_list entry to native code. Items that aren't
	  * consumed stay owned, so they are reported again on the next startup.
	  */
	 IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		 public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			 Log.d(GOOGLEIAPTAG, "Query inventory finished.");

			 if (result.isFailure()) {
				 complain("Failed to query inventory: " + result);
				 return;
			 } else {
				 Log.d(GOOGLEIAPTAG, "Query inventory was successful.");
			 }

			 boolean isGas = false;

			 for (int i = 0; i < sku_gas_list.size(); ++i) {
				 if(inventory.hasPurchase(sku_gas_list.get(i))) {
					 Log.d(GOOGLEIAPTAG, "We have gas. Consuming it.");
					 isPayTime++;
					 mIabHelper.consumeAsync(inventory.getPurchase(sku_gas_list.get(i)), mConsumeFinishedListener);
					 isGas = true;
					 break;
				 }
			 }

			 if (!isGas) {
				 for (int j = 0; j < sku_list.size(); ++j)
				 {
					 if (inventory.hasPurchase(sku_list.get(j))) {
						 nativeBuyItem(sku_list.get(j));
						 Log.d(GOOGLEIAPTAG, "Consume Finish!");
						 return;
					 }
				 }
			 }
		 }
	 };
	 /**
	  * "test" marks no match; then an exception is thrown and only logged, so no flow starts and
	  * isPayTime is unchanged. Nums is only logged.
	  */
	 public void OnBuyClicked(String type, String Nums) {
		try{
			Log.d(GOOGLEIAPTAG, "Buy:"+type+Nums);
			String strBuySku = "test";
			for (int i = 0; i < sku_list.size(); i++)
			{
				if (type.equalsIgnoreCase(sku_list.get(i)))
				{
					strBuySku = sku_list.get(i);
					break;
				}
			}
			if (strBuySku.equals("test"))
			{
				throw new Exception("Products Skus Compare Error!");
			}
			if (isPayTime > 0){
				Toast.makeText(this, "Too many operation! Wait a second please!",Toast.LENGTH_SHORT).show();
				 
			}
			isPayTime++;
			// Request code 1 is the code onActivityResult checks before handing the result to the
			// helper.
			mIabHelper.launchPurchaseFlow(GooglePayActive.this, strBuySku, 1, mPurchaseFinishedListener);       
		}catch(Exception e){
			Log.e(GOOGLEIAPTAG, e.toString());
		}
	}

	/**
	 * A failure undoes the isPayTime raise from OnBuyClicked. Gas SKUs are consumed and reported
	 * later by mConsumeFinishedListener; other SKUs are reported to native code here, and
	 * isPayTime is lowered at once.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(GOOGLEIAPTAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				setWaitScreen(false); 
				isPayTime--;
				return;
			}      
			Log.d(GOOGLEIAPTAG, "Purchase successful.");

			boolean isGas = false;

			for (int i = 0; i < sku_gas_list.size(); ++i) {
				if (purchase.getSku().equals(sku_gas_list.get(i))) {
					Log.d(GOOGLEIAPTAG, "Purchase is gas. Starting gas consumption.");
					mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
					isGas = true;
					break;
				}
			}

			if (!isGas) {
				for (int j = 0; j < sku_list.size(); ++j)
				{
					if (purchase.getSku().equals(sku_list.get(j))) {
						nativeBuyItem(sku_list.get(j));
						isPayTime--;
						Log.d(GOOGLEIAPTAG, "Consume Finish!");
						break;
					}
				}
				return;
			}
		}
	};
	void setWaitScreen(boolean boolValue)
	{
		Log.d(GOOGLEIAPTAG,  "setWaitScreen boolValue" + String.valueOf(boolValue));
		return ;
	}
	/**
	 * Reports the consumed SKU to native code only if it is also in sku_list. isPayTime is lowered
	 * on success and on failure, closing the flow raised in OnBuyClicked or in the inventory
	 * listener.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(GOOGLEIAPTAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				for (int i = 0; i < sku_list.size(); ++i)
				{
					if (purchase.getSku().equals(sku_list.get(i))) {
						nativeBuyItem(sku_list.get(i));
						Log.d(GOOGLEIAPTAG, "Consume Finish!");
						break;
					}
				}
			}
			else {
				complain("Error while consuming: " + result);
			}
			setWaitScreen(false);
			Log.d(GOOGLEIAPTAG, "End consumption flow.");
			isPayTime--;
		}
	};
    void complain(String message) {
        Log.e(GOOGLEIAPTAG, "**** hGooglePlayTest Error: " + message);
		ShowTips("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(GOOGLEIAPTAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass on the activity result to the helper for handling

		if (requestCode == 1) {
			Log.d(GOOGLEIAPTAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

			// pass on the activity result to the helper for handling
			if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.d(GOOGLEIAPTAG, "onActivityResult handled by IABUtil.");
			}
		}
	}
	
	/**
	 * Asks the billing service synchronously for one SKU's details (API version 3, in-app type)
	 * and returns the price of the first entry that parses as JSON. A RemoteException, a missing
	 * DETAILS_LIST or no entry that parses all give "error".
	 */
	private String getPrice(String type)
	{
		 ArrayList<String> skusGetList = new ArrayList<String>();
		 skusGetList.add(type);
		 billingservice = mIabHelper.getService();
		 Bundle querySkus = new Bundle();
		 querySkus.putStringArrayList("ITEM_ID_LIST", skusGetList);
		 Bundle skuDetails;
		try {
			skuDetails = billingservice.getSkuDetails(3, getPackageName(), "inapp", querySkus);

			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

			if(responseList!=null)
			{
				for (String thisResponse : responseList) {
					try {
						SkuDetails d = new SkuDetails(thisResponse);
						return  d.getPrice();
					} catch (JSONException e) {
						 e.printStackTrace();
					} 
				}
			}
		} catch (RemoteException e) {
			 e.printStackTrace();
		}
		 return "error";
	} 
}
