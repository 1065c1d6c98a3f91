/*
 * Wraps the purchase SDK: the constructor stores itself in self, registers the app info and starts
 * SDK initialization with an MMPaidListener. Pay queues an order that runs on the thread that
 * built the object.
 */
package com.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import mm.purchasesdk.Purchase;

public class MMPaid 
{
	public static MMPaid self = null;
	public int mGetCoins = 0; 
	
	private MMPaidListener mmListener = null; 
	Activity    context;
	public Purchase   purchase;
	static final int HANDLER_PAY 	= 1;
	/**
	 * Built with no Looper argument, so it is bound to the constructing thread's Looper; calling
	 * Pay before any instance exists throws NullPointerException.
	 */
	private static Handler handler = null; 	
	
	public MMPaid(String appId, String appKey, Activity activity)
	{
		self = this;
		context = activity;
		handler = new Handler() {
            // 该方法接收到消息
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                
                case HANDLER_PAY:
                	SendPay((String)msg.obj);
                    break;
                    
                default:
                    break;
                }
            }
        };
        mmListener = new MMPaidListener(activity);
    	purchase = Purchase.getInstance();
    	try {
    		purchase.setAppInfo(appId, appKey);
    	} catch (Exception e1) {
    		e1.printStackTrace();
    	}
    	try {
    		this.purchase.init(context, mmListener);

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		
	}
	
	public static void Pay(String paycode)
	{
		Message msg = new Message();
        msg.what = HANDLER_PAY;
        msg.obj = paycode;
        handler.sendMessage(msg);		
		
	}
	public static boolean IsSupportForMM()
	{
		// False until an instance exists and its listener has received init code 100.
		return self == null ? false : self.mmListener.isInitailizeSuccess();
	}
	
	private void SendPay(String paycode)
	{
		try {
			/**
			 * 按计费点订购. 参数:
			 * context - Act;
			 * paycode - 计费代码;
			 * orderType - 订购类别。(一次性订购/包时长订购)
			 * listener - 短信订购回调接口;
			 */
			purchase.order(context, paycode, 1, mmListener);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
