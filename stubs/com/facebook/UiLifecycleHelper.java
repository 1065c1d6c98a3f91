// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private final Session.StatusCallback mCallback;
    private FacebookDialog.PendingCall mPendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        onResume();
    }

    public void onResume() {
        if (!Session.sActiveListeners.contains(mCallback)) Session.sActiveListeners.add(mCallback);
    }

    /**
     * Empty here, so the callback stays registered while paused; the SDK helper removes it from
     * the active session on pause.
     */
    public void onPause() {
    }

    public void onDestroy() {
        Session.sActiveListeners.remove(mCallback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        mPendingCall = pendingCall;
    }

    /** Finishes the tracked dialog call: RESULT_OK completes, anything else is an error. */
    public void onActivityResult(int requestCode, int resultCode, Intent data,
            FacebookDialog.Callback callback) {
        FacebookDialog.PendingCall call = mPendingCall;
        if (call == null || requestCode != call.getRequestCode()) return;
        mPendingCall = null;
        Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
        if (resultCode == Activity.RESULT_OK) {
            callback.onComplete(call, extras);
        } else {
            callback.onError(call, new FacebookOperationCanceledException("Share dialog canceled"), extras);
        }
    }
}
