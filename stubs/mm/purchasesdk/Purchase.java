/*
 * Plain stand-in for China Mobile's MM billing SDK (mm.purchasesdk.Purchase), which is not part of
 * this project. Orders answer unpaid unless a test calls setPays(true). Results are posted to the
 * main looper.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
    public static final int INIT_OK = 100;
    public static final int ORDER_OK = 102;
    public static final int INIT_NO_APP_INFO = 110;
    public static final int ORDER_NOT_PAID = 401;

    private static Purchase instance;
    private static boolean pays;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appId, appKey;
    private int orders;

    public static Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    /** Only tests call this: true makes orders answer paid. */
    public static void setPays(boolean p) {
        pays = p;
    }

    public static String getReason(int code) {
        switch (code) {
        case INIT_OK: return "init ok";
        case ORDER_OK: return "order ok";
        case INIT_NO_APP_INFO: return "init failed: no app id or key";
        case ORDER_NOT_PAID: return "order failed: not paid";
        default: return "unknown code " + code;
        }
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void init(Context context, final OnPurchaseListener listener) {
        final int code = appId != null && appId.length() > 0 && appKey != null && appKey.length() > 0
                ? INIT_OK : INIT_NO_APP_INFO;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinish(code);
            }
        });
    }

    public void order(Context context, String paycode, int count, final OnPurchaseListener listener) {
        final HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", paycode);
        final int code = pays ? ORDER_OK : ORDER_NOT_PAID;
        if (pays) {
            result.put("OrderId", "order-" + (++orders));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingFinish(code, result);
            }
        });
    }
}
