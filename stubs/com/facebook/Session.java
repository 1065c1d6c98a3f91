// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
// Sign-in always succeeds for StandInGraph's local user; state changes reach the callbacks
// later, posted on the main looper.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
    static Session sActive;
    /** Callbacks that hear every change of the active session (UiLifecycleHelper's). */
    static final List<StatusCallback> sActiveListeners = new ArrayList<StatusCallback>();
    static boolean sDeclinesPermissions;

    private final String mApplicationId;
    private final List<String> mPermissions;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            mPermissions = Arrays.asList(permissions);
        }
    }

    private Session(String applicationId, List<String> permissions) {
        mApplicationId = applicationId;
        mPermissions = new ArrayList<String>(permissions);
    }

    public static Session getActiveSession() {
        return sActive;
    }

    /** Uses the application id of the current active session, if any. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            List<String> permissions, StatusCallback callback) {
        // allowLoginUI is ignored and the session always opens. With false, the SDK opens only
        // from a cached token and may return null.
        return openActiveSession(sActive == null ? null : sActive.mApplicationId, permissions, callback);
    }

    /** Makes a new active session for the local user and opens it (OPENING, then OPENED). */
    public static Session openActiveSession(String applicationId, List<String> permissions,
            StatusCallback callback) {
        Session session = new Session(applicationId, permissions);
        if (callback != null) session.mCallbacks.add(callback);
        sActive = session;
        session.setState(SessionState.OPENING, null);
        session.setState(SessionState.OPENED, null);
        return session;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    /** Grants the permissions (OPENED_TOKEN_UPDATED) unless StandInGraph.setDeclinesPermissions(true). */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (sDeclinesPermissions) {
            setState(mState, new FacebookOperationCanceledException("User declined permissions"));
            return;
        }
        for (String p : request.mPermissions) {
            if (!mPermissions.contains(p)) mPermissions.add(p);
        }
        setState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    public void closeAndClearTokenInformation() {
        mPermissions.clear();
        setState(SessionState.CLOSED, null);
    }

    private void setState(final SessionState state, final Exception exception) {
        mState = state;
        final List<StatusCallback> callbacks = new ArrayList<StatusCallback>(mCallbacks);
        if (this == sActive) callbacks.addAll(sActiveListeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    callback.call(Session.this, state, exception);
                }
            }
        });
    }
}
