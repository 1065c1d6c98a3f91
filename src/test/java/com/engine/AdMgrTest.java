/*
 * Robolectric tests of the ad manager. Through the game activity they check banner show, hide,
 * placement and refresh, the full-screen ad dialog with its close button, and config lines that
 * set an ad's weight and key. On a bare AdMgr with stub ads they check the rules for falling back
 * to the next ad and for replacing ads.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdMgrTest {
    /**
     * Stub banner that counts LoadAd calls and records the last Show flag; GetRandSeed reports the
     * seed given at construction.
     */
    static class B implements BannerAdObj {
        int seed, loads;
        boolean shown;
        B(int s) { seed = s; }
        public void Show(boolean s) { shown = s; }
        public void LoadAd(Activity a, RelativeLayout l, View v) { loads++; }
        public void TopAd(boolean t) {}
        public int GetRandSeed() { return seed; }
        public void OnStart() {}
        public void OnStop() {}
        public void OnDestroy() {}
    }

    /**
     * Full-screen stub with no behaviour, used only as an identity to find in validFullAd.
     */
    static class F implements FullAdObj {
        public void OnStart() {}
        public void OnStop() {}
        public void OnDestroy() {}
        public boolean IsShow() { return false; }
        public void Show(boolean s) {}
        public void LoadAd() {}
    }

    /**
     * Reads one RelativeLayout rule of the view; RelativeLayout.TRUE means the rule is set and 0
     * means it is not.
     */
    static int rule(View v, int verb) {
        return ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules()[verb];
    }

    @Test
    public void bannersShowHideMoveAndRefresh() throws Exception {
        AdMgr m = TestGame.start(null).admgr;
        AdmobBanner banner = (AdmobBanner) m.lBannerAd.get(0);
        View v = banner.view;
        // Each engine call is followed by TestGame.idle so the resulting UI work has run before
        // the check.
        EngineActive.ShowAd();
        TestGame.idle();
        assertEquals(View.VISIBLE, v.getVisibility());
        EngineActive.BottomAd();
        TestGame.idle();
        assertEquals(RelativeLayout.TRUE, rule(v, RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(0, rule(v, RelativeLayout.ALIGN_PARENT_TOP));
        EngineActive.TopAd();
        TestGame.idle();
        assertEquals(RelativeLayout.TRUE, rule(v, RelativeLayout.ALIGN_PARENT_TOP));
        // The handler field is private, so it is read by reflection to send message 1 directly.
        Field f = AdMgr.class.getDeclaredField("handler");
        f.setAccessible(true);
        Handler h = (Handler) f.get(m);
        // Message 1 sent while the banner is visible must bring showTimes to 2. Sent again after
        // HideAd, it must change neither the visibility nor the count.
        h.sendEmptyMessage(1);
        TestGame.idle();
        assertEquals(2, banner.showTimes);
        EngineActive.HideAd();
        TestGame.idle();
        assertEquals(View.GONE, v.getVisibility());
        h.sendEmptyMessage(1);
        TestGame.idle();
        assertEquals(View.GONE, v.getVisibility());
        assertEquals(2, banner.showTimes);
        EngineActive.ShowAd();
        // A load with the unit id cleared must end with the banner's view removed from its parent.
        banner.view.setAdUnitId(null);
        banner.view.loadAd(new AdRequest.Builder().build());
        TestGame.idle();
        assertNull(v.getParent());
    }

    @Test
    public void fullSceneAdShowsCountsAndReloadsOnClose() throws Exception {
        AdMgr m = TestGame.start(null).admgr;
        View banner = ((AdmobBanner) m.lBannerAd.get(0)).view;
        EngineActive.ShowAd();
        EngineActive.ShowFullSceneAd();
        TestGame.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Showing the full-screen ad counts one show and hides the banner.
        assertEquals(1, EngineActive.FullSceneAdShowTimes());
        assertEquals(View.GONE, banner.getVisibility());
        ViewGroup content = (ViewGroup) d.findViewById(android.R.id.content);
        // The close button is the second child of the dialog content's first view.
        Button close = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        TestGame.idle();
        assertFalse(d.isShowing());
        // After closing, a second call must show a dialog again and bring the count to 2.
        EngineActive.ShowFullSceneAd();
        TestGame.idle();
        assertEquals(2, EngineActive.FullSceneAdShowTimes());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void configLinesSetBannerWeightAndFullAdId() throws Exception {
        // The config gives the banner weight 80 with key ca-b, and full-ad slot 9 the key
        // ca-app-pub-x. The first line ends in CRLF and the second in LF, so both line endings get
        // parsed.
        AdMgr m = TestGame.start("[admob_banner]80@ca-b\r\n[admob_full]9@ca-app-pub-x\n").admgr;
        AdmobBanner banner = (AdmobBanner) m.validBannerAd.get(0);
        assertEquals(80, banner.GetRandSeed());
        assertEquals("ca-b", banner.mKey);
        // randomBarSeed follows the single banner's weight of 80.
        assertEquals(80, m.randomBarSeed);
        assertEquals("ca-app-pub-x", ((Admob) m.validFullAd.get(9)).mKey);
        EngineActive.ShowFullSceneAd();
        TestGame.idle();
        assertEquals(1, EngineActive.FullSceneAdShowTimes());
    }

    @Test
    public void adMgrRules() {
        AdMgr m = new AdMgr();
        B a = new B(0), b = new B(100);
        m.AddBannerAd(a);
        m.AddBannerAd(b);
        // a fails, so b is asked to load once.
        m.onBannerAdFinish(a, false, 0);
        assertEquals(1, b.loads);
        // After a succeeds twice, b has been asked to load two times in all, and a is listed only
        // once.
        m.onBannerAdFinish(a, true, 0);
        m.onBannerAdFinish(a, true, 0);
        assertEquals(2, b.loads);
        assertEquals(1, m.validBannerAd.size());
        // b succeeds with weight 100, so randomBarSeed becomes 100. showAd then shows b and not a,
        // whose weight is 0.
        m.onBannerAdFinish(b, true, 100);
        assertEquals(100, m.randomBarSeed);
        m.showAd();
        assertTrue(b.shown);
        assertFalse(a.shown);
        F f1 = new F(), f2 = new F();
        // For slot 3, the first ad to succeed keeps the slot and a later success of f2 does not
        // replace it. A failure of f1 clears the slot, and slot 51 is not stored at all.
        m.onFullAdFinish(f1, true, 3);
        m.onFullAdFinish(f2, true, 3);
        assertSame(f1, m.validFullAd.get(3));
        m.onFullAdFinish(f1, false, 3);
        assertNull(m.validFullAd.get(3));
        m.onFullAdFinish(f1, true, 51);
        assertTrue(m.validFullAd.isEmpty());
        // showFullAd must not throw when no full ad is valid.
        m.showFullAd(true);
    }
}
