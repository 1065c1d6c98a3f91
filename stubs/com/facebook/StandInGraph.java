// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
// In-memory graph behind Request: the local user, friends added by tests, posted scores and
// status updates. Tests drive it through the static methods.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInGraph {
    private static String sUserId;
    private static String sUserName;
    private static final Map<String, String> sFriends = new LinkedHashMap<String, String>();
    /** Scores as {appId, userId, score}, in posting order. */
    private static final List<String[]> sScores = new ArrayList<String[]>();
    private static final List<String> sStatusUpdates = new ArrayList<String>();

    static {
        reset();
    }

    /** Local user "1000"/"Local User", no friends, scores or updates, no active session. */
    public static void reset() {
        setUser("1000", "Local User");
        sFriends.clear();
        sScores.clear();
        sStatusUpdates.clear();
        Session.sActive = null;
        Session.sActiveListeners.clear();
        Session.sDeclinesPermissions = false;
    }

    /** first_name is the name up to its first space. */
    public static void setUser(String id, String name) {
        sUserId = id;
        sUserName = name;
    }

    public static void addFriend(String id, String name) {
        sFriends.put(id, name);
    }

    /** Friends as {id, name}, in the order added. */
    public static List<String[]> getFriends() {
        List<String[]> list = new ArrayList<String[]>();
        for (Map.Entry<String, String> f : sFriends.entrySet()) {
            list.add(new String[] {f.getKey(), f.getValue()});
        }
        return list;
    }

    /** Makes requestNewPublishPermissions decline (FacebookOperationCanceledException). */
    public static void setDeclinesPermissions(boolean declines) {
        Session.sDeclinesPermissions = declines;
    }

    /** Stores (or replaces) the score of a user for an application. */
    public static void postScore(String appId, String userId, String score) {
        for (String[] s : sScores) {
            if (s[0].equals(appId) && s[1].equals(userId)) {
                s[2] = score;
                return;
            }
        }
        sScores.add(new String[] {appId, userId, score});
    }

    /** The stored score, or null. */
    public static String getScore(String appId, String userId) {
        for (String[] s : sScores) {
            if (s[0].equals(appId) && s[1].equals(userId)) return s[2];
        }
        return null;
    }

    public static List<String> getStatusUpdates() {
        return sStatusUpdates;
    }

    private static JSONObject obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return new JSONObject(map);
    }

    private static Response ok(JSONObject json) {
        return new Response(new GraphObject(json), null);
    }

    private static Response error(String message) {
        return new Response(null, new FacebookRequestError(message));
    }

    static Response answer(Session session, String path, Bundle params, HttpMethod method) {
        if (session == null || !session.isOpened()) return error("Session is not open");
        if (path.startsWith("/")) path = path.substring(1);
        boolean publish = session.getPermissions().contains("publish_actions");
        if (method == HttpMethod.GET && path.equals("me")) {
            String first = sUserName.split(" ")[0];
            return ok(obj("id", sUserId, "name", sUserName, "first_name", first));
        }
        if (method == HttpMethod.GET && path.equals("me/friends")) {
            JSONArray data = new JSONArray();
            for (String[] f : getFriends()) data.put(obj("id", f[0], "name", f[1]));
            return ok(obj("data", data));
        }
        if (method == HttpMethod.POST && path.equals("me/scores")) {
            if (!publish) return error("Requires extended permission: publish_actions");
            postScore(session.getApplicationId(), sUserId, params.getString("score"));
            return ok(obj("success", true));
        }
        if (method == HttpMethod.POST && path.equals("me/feed")) {
            if (!publish) return error("Requires extended permission: publish_actions");
            sStatusUpdates.add(params.getString("message"));
            return ok(obj("id", sUserId + "_" + sStatusUpdates.size()));
        }
        if (method == HttpMethod.GET && path.endsWith("/scores") && path.indexOf('/') == path.length() - 7) {
            // Every score of the user and the friends, whatever the application.
            JSONArray data = new JSONArray();
            for (String[] s : sScores) {
                String name = s[1].equals(sUserId) ? sUserName : sFriends.get(s[1]);
                if (name == null) continue;
                data.put(obj("score", s[2], "user", obj("id", s[1], "name", name),
                        "application", obj("id", s[0])));
            }
            return ok(obj("data", data));
        }
        return error("Unknown path: " + method + " " + path);
    }
}
