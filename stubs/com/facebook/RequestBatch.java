// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {
    private final Request[] mRequests;
    private final List<Callback> mCallbacks = new ArrayList<Callback>();

    public interface Callback {
        void onBatchCompleted(RequestBatch batch);
    }

    public RequestBatch(Request... requests) {
        mRequests = requests;
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    /** Later on the main looper: runs each request in order, then the batch callbacks. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request r : mRequests) r.run();
                for (Callback c : mCallbacks) c.onBatchCompleted(RequestBatch.this);
            }
        });
    }
}
