// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
// Requests are answered from StandInGraph's in-memory graph, later, on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class Request {
    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mMethod;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mMethod = httpMethod;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphObject o = response.getGraphObject();
                callback.onCompleted(o == null ? null : new GraphUser(o.getInnerJSONObject()), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                if (response.getGraphObject() != null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        users.add(new GraphUser(data.optJSONObject(i)));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    /** Posts to me/feed; place and tags are not used by the stand-in. */
    public static Request newStatusUpdateRequest(Session session, String message, GraphObject place,
            List<GraphUser> tags, Callback callback) {
        Bundle params = new Bundle();
        params.putString("message", message);
        return new Request(session, "me/feed", params, HttpMethod.POST, callback);
    }

    /** Answers the request now and hands the response to its callback. */
    void run() {
        Response response = StandInGraph.answer(mSession, mGraphPath, mParameters, mMethod);
        if (mCallback != null) mCallback.onCompleted(response);
    }

    /**
     * Returns nothing and answers from the in-memory graph, whereas the SDK sends the request over
     * the network and returns a RequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Request.this.run();
            }
        });
    }
}
