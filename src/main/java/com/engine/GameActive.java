/*
 * Launcher activity that loads the native game library and fills in the Facebook settings for the
 * base activities. Before the base onCreate it registers one banner ad and one full-screen ad.
 * Afterwards it lists the store products and starts the Google Play setup.
 */
package com.engine;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The game's own activity, the launcher: it loads the native engine and gives the engine's
 * activities their ads, products and Facebook settings.
 */
public class GameActive extends FacebookActivity {
    static {
        System.loadLibrary("game");
    }

    {
        mFBAppID = "YOUR_FB_APP_ID";
        mFBAppName = "Engine Game";
        mFBAppDes = "Play Engine Game with your friends.";
        mFBAppLink = "https://play.google.com/store/apps/details?id=com.engine";
        mFBInviteMessage = "Come and play Engine Game with me!";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both ads are added before super.onCreate, so the ad manager already holds them when the
        // base activity's creation runs.
        admgr.AddBannerAd(new AdmobBanner("YOUR_ADMOB_BANNER_ID", admgr, this));
        admgr.AddFullAd(new Admob("YOUR_ADMOB_FULL_ID", admgr, this));
        super.onCreate(savedInstanceState);
        setPackageName();
        sku_list = new ArrayList<String>();
        sku_list.add("coins_pack");
        sku_list.add("remove_ads");
        // coins_pack appears in both lists, while remove_ads appears only in sku_list.
        sku_gas_list = new ArrayList<String>();
        sku_gas_list.add("coins_pack");
        initGooglePlay();
        new MMPaid("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY", this);
    }
}
