/*
 * Plain stand-in for the GameHelper sign-in helper of Google's Play Games samples (BaseGameUtils),
 * which is not part of this project. Signing in connects the client of the local stand-in player.
 */
package com.gamehelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean connectOnStart;

    public GameHelper(Activity activity, int clients) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void beginUserInitiatedSignIn() {
        connectOnStart = true;
        connect();
    }

    private void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                client.connect();
                // Sign-in always succeeds in this stub, unlike the real helper, which can call
                // onSignInFailed.
                listener.onSignInSucceeded();
            }
        });
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    /** Connects again when the user had signed in before. */
    public void onStart(Activity activity) {
        if (connectOnStart && !client.isConnected()) {
            connect();
        }
    }

    public void onStop() {
        client.disconnect();
    }

    public void onActivityResult(int request, int response, Intent data) {
    }
}
