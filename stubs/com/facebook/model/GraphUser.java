// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getId() {
        // A missing field gives an empty string in this stub, unlike the SDK, which gives null.
        return getInnerJSONObject().optString("id");
    }

    public String getName() {
        return getInnerJSONObject().optString("name");
    }

    public String getFirstName() {
        return getInnerJSONObject().optString("first_name");
    }
}
