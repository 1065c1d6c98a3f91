/*
 * Adapts the Ad library's full-screen ad to the FullAdObj interface. Load results go to the AdMgr
 * tagged with this object's index, and the show and dismiss callbacks track whether an ad is on
 * screen.
 */
package com.engine;

import android.app.Activity;
import android.util.Log;

import com.garvivik.Ad;
import com.garvivik.AdListener;

public class Wedo1 implements FullAdObj{
    AdMgr admgr = null;
    int index = 0;
    Activity context;

    boolean  bShowAd = false;
    private AdListener listener = new AdListener() {
        @Override
        public void OnAdLoaded(boolean sucess, String err) {
            admgr.onFullAdFinish(Wedo1.this, sucess, index);
            Log.w("wedo1", "ad loaded "+err);
        }

        @Override
        public void OnAdShowed() {
            bShowAd = true;
            Log.w("wedo1", "ad showed");
        }

        @Override
        public void OnAdDismissed() {
            bShowAd = false;
            Log.w("wedo1", "ad dismissed");
        }
    };
    public Wedo1(AdMgr mgr,Activity  activity)
    {
        admgr = mgr;
        context = activity;
        String buff = admgr.GetCfgString("[wedo1]",activity);
        if (buff != null && buff.length()> 0) {
            // The index comes from the "[wedo1]" config entry and stays 0 when that entry is
            // missing or empty; a non-numeric entry throws NumberFormatException.
            index = Integer.parseInt(buff);
        }
        Ad.Start(context, listener, null, true);
    }
    @Override
    public void OnStart() {

    }

    @Override
    public void OnStop() {

    }

    @Override
    public void OnDestroy() {

    }
    @Override
    public void Show(boolean show) {
        // Show(false) does nothing, and showing is skipped while the ad isn't ready or is already
        // on screen.
        if(show && Ad.IsAdReady() && !bShowAd)
            Ad.ShowAd(context);
    }

    @Override
    public void LoadAd() {
        Ad.LoadAd(context);
    }

    @Override
    public boolean IsShow() {
        return bShowAd;
    }
}
