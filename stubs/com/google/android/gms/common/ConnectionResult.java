/*
 * Plain stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base),
 * which is not part of this project. Holds only the result code that the project reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
