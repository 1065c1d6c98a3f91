/*
 * Plain stand-in for Google Play services' GoogleApiClient (com.google.android.gms:play-services-base),
 * which is not part of this project. It only knows whether it is connected.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private boolean connected;

    public void connect() {
        // Connects at once in this stub, unlike Play services, which connect asynchronously.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
