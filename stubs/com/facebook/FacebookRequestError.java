// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
package com.facebook;

public class FacebookRequestError {
    private final String mMessage;

    public FacebookRequestError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + mMessage;
    }
}
