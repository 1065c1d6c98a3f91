// Plain stand-in for the Facebook Android SDK 3.x (sign-in/graph service); not the real library.
// present() hands the share to the Facebook app (com.facebook.katana) by startActivityForResult.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String ACTION_SHARE = "com.facebook.platform.PLATFORM_ACTIVITY";
    public static final int REQUEST_CODE = 0xface;

    private final Activity mActivity;
    private final Intent mIntent;

    public enum ShareDialogFeature {
        SHARE_DIALOG,
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class PendingCall {
        private final int mRequestCode;

        PendingCall(int requestCode) {
            mRequestCode = requestCode;
        }

        public int getRequestCode() {
            return mRequestCode;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity mActivity;
        private final Intent mIntent = new Intent(ACTION_SHARE).setPackage(FACEBOOK_PACKAGE);

        public ShareDialogBuilder(Activity activity) {
            mActivity = activity;
        }

        public ShareDialogBuilder setName(String name) {
            mIntent.putExtra("name", name);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            mIntent.putExtra("description", description);
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            mIntent.putExtra("link", link);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(mActivity, mIntent);
        }
    }

    private FacebookDialog(Activity activity, Intent intent) {
        mActivity = activity;
        mIntent = intent;
    }

    /** True when the Facebook app is installed. */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        // Only checks that the Facebook app is installed and ignores the features argument, while
        // the SDK also checks that the installed app supports the requested dialog features.
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public PendingCall present() {
        mActivity.startActivityForResult(mIntent, REQUEST_CODE);
        return new PendingCall(REQUEST_CODE);
    }
}
