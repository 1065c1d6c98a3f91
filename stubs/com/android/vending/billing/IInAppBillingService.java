// Plain stand-in for the Google Play billing service interface (com.android.vending.billing.IInAppBillingService);
// IabHelper.getService() returns an implementation over the stand-in store (StandInStore).
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Declares only getSkuDetails, unlike Play's interface.
 */
public interface IInAppBillingService {
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
}
