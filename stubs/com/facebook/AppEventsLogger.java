// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        // Only logs. The SDK reports an app activation.
        Log.d("AppEventsLogger", "activateApp " + context.getPackageName());
    }
}
