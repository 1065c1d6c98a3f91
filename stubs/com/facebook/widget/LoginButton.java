// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
package com.facebook.widget;

import android.content.Context;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a View in this stub, unlike the SDK's LoginButton, which is a Button.
 */
public class LoginButton {
    private String mApplicationId;
    private List<String> mReadPermissions = new ArrayList<String>();

    public LoginButton(Context context) {
    }

    public void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = permissions;
    }

    /** Closes an open active session, else opens a new one for the local user. */
    public boolean performClick() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
        } else {
            Session.openActiveSession(mApplicationId, mReadPermissions, null);
        }
        return true;
    }
}
