// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
package com.facebook;

/**
 * DELETE is missing, unlike the SDK.
 */
public enum HttpMethod {
    GET,
    POST,
}
