// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
