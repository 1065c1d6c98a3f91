/*
 * Plain stand-in for the callback interface of China Mobile's MM billing SDK (mm.purchasesdk),
 * which is not part of this project.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onAfterApply();
    void onAfterDownload();
    void onBeforeApply();
    void onBeforeDownload();
    void onBillingFinish(int code, HashMap result);
    void onInitFinish(int code);
    void onQueryFinish(int code, HashMap result);
    void onUnsubscribeFinish(int code);
}
