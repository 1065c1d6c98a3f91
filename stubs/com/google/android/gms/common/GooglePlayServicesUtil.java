/*
 * Plain stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms:play-services-base),
 * which is not part of this project. The stand-in Play services are those of this machine, so they are
 * always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
