// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
// The requests dialog is a plain AlertDialog listing StandInGraph's friends.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.StandInGraph;

import java.util.List;

public class WebDialog {
    private static int sRequestIds;

    private final Context mContext;
    private final Bundle mParams;
    private final OnCompleteListener mListener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Context mContext;
        private final Bundle mParams;
        private OnCompleteListener mListener;

        /**
         * The session argument is ignored in this stub.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            mContext = context;
            mParams = params;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mContext, mParams, mListener);
        }
    }

    private WebDialog(Context context, Bundle params, OnCompleteListener listener) {
        mContext = context;
        mParams = params;
        mListener = listener;
    }

    /** "Send" completes with "request" (a new id) and "to[i]" per friend; "Cancel" with an error. */
    public void show() {
        // Every friend StandInGraph returns is listed and sent the request, with no picking,
        // unlike the SDK's web dialog, where the user chooses recipients.
        final List<String[]> friends = StandInGraph.getFriends();
        StringBuilder text = new StringBuilder(mParams.getString("message", ""));
        for (String[] f : friends) text.append('\n').append(f[1]);
        new AlertDialog.Builder(mContext)
                .setTitle("Send requests")
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle values = new Bundle();
                        values.putString("request", String.valueOf(++sRequestIds));
                        for (int i = 0; i < friends.size(); i++) {
                            values.putString("to[" + i + "]", friends.get(i)[0]);
                        }
                        if (mListener != null) mListener.onComplete(values, null);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onComplete(null, new FacebookOperationCanceledException("User canceled request"));
                        }
                    }
                })
                .show();
    }
}
