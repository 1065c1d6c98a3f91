/*
 * Tests the house-ad system, which reads key/value config from a cached "remote" file, downloads
 * or reuses an ad zip per package, shows full-screen and quit dialogs, saves the first-run ad
 * choice, and repeats syncing through an alarm. Ad keeps static state (drawables, ready and
 * pending config maps, and a running instance), which the tests reach through reflection and clear
 * before each test so state does not leak between them. sync waits for the background work to
 * finish and then runs what it posted to the main looper. A local HttpServer serves a generated
 * zip when a download is needed.
 */
package com.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garvivik.Ad;
import com.garvivik.AdConfig;
import com.garvivik.AdSchedule;
import com.garvivik.EngineTimeAlarm;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {
    /**
     * Config entries are bracketed keys with the slot suffix 1, each ended by a newline; the 7
     * under [wedo1] is the key later used in validFullAd. [resurl1] is left out so each test
     * appends its own download URL.
     */
    static final String CFG = "[wedo1]7\n[version1]1\n[packet1]com.other.game\n"
            + "[appurl1]market://details?id=com.other.game\n[notification1]0\n[fullad1]1\n[notifytext1]{en}Play\n";
    /**
     * Prefix of the web store link that the tests expect an ad click or a rating to open.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Before
    public void reset() throws Exception {
        // Clears Ad's static drawables and config maps and the saved interval; otherwise a ready
        // ad or an interval from an earlier test would change the results of the next one.
        f("adDrawable").set(null, null);
        f("pendingDrawable").set(null, null);
        ((Map<?, ?>) f("readyConfigs").get(null)).clear();
        ((Map<?, ?>) f("pendingConfigs").get(null)).clear();
        AdSchedule.interval = 0;
    }

    /**
     * Reflection helper for Ad's private static fields; the null target passed to get and set
     * works only because they are static.
     */
    static Field f(String name) throws Exception {
        Field f = Ad.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Waits for Ad's sync thread and the ad selections, then runs what they posted. */
    static void sync() throws Exception {
        // Polls up to 200 times at 50 ms (10 s in all) until Ad's static instance is null, which
        // is the sign that the sync thread has finished.
        for (int i = 0; i < 200 && f("instance").get(null) != null; i++) Thread.sleep(50);
        // An empty task queued on the serial executor only runs after every task queued before it,
        // so waiting on it means the ad selections have completed.
        FutureTask<Object> selected = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(selected);
        selected.get(10, TimeUnit.SECONDS);
        // The selections post their results to the main looper, so those results only apply once
        // it is idled.
        TestGame.idle();
    }

    /**
     * Views are matched by simple class name, so custom view classes such as RoundedImageView can
     * be found without importing them.
     */
    static List<View> views(Dialog d, String cls) {
        List<View> l = new ArrayList<>();
        walk(d.getWindow().getDecorView(), cls, l);
        return l;
    }

    static void walk(View v, String cls, List<View> l) {
        if (v.getClass().getSimpleName().equals(cls)) l.add(v);
        // Depth-first, parent before children; the get(0), get(1) and get(2) picks in the tests
        // depend on this layout order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            walk(((ViewGroup) v).getChildAt(i), cls, l);
    }

    /**
     * Builds an in-memory zip holding one 60x40 PNG named gift.png, which is the ad package layout
     * the loader reads.
     */
    static byte[] zip() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ZipOutputStream z = new ZipOutputStream(out);
        z.putNextEntry(new ZipEntry("gift.png"));
        z.write(png.toByteArray());
        z.close();
        return out.toByteArray();
    }

    /** Starts the game with the config and the ad's zip already in the cache (its server is down). */
    static GameActive cached() throws Exception {
        TestGame.deleteDir(TestGame.CACHE);
        // Writes the ad zip under the ad's package folder, then writes the config with no trailing
        // newline, so its last value ends at the end of the file.
        TestGame.write(new File(TestGame.CACHE, "com.other.game/ad.zip"), zip());
        TestGame.write(new File(TestGame.CACHE, "remote"), (CFG + "[resurl1]http://127.0.0.1:9/ad.zip").getBytes());
        GameActive g = Robolectric.buildActivity(GameActive.class).setup().get();
        sync();
        return g;
    }

    @Test
    public void firstRunAsksOnceAndSavesTheChoice() throws Exception {
        GameActive g = TestGame.start(null);
        sync();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The second button saves choice 1 and the first saves choice 2; adChoice is zeroed before
        // each load so that the value read back can only come from the saved preferences.
        views(d, "ImageButton").get(1).performClick();
        assertFalse(d.isShowing());
        AdSchedule.adChoice = 0;
        AdSchedule.load(g);
        assertEquals(1, AdSchedule.adChoice);
        g = TestGame.start(null);
        sync();
        // The latest dialog is still the earlier one, so no choice dialog was shown once a choice
        // had been saved.
        assertSame(d, ShadowDialog.getLatestDialog());
        // Clearing ads_schedule removes the saved choice, so the next start asks again.
        g.getSharedPreferences("ads_schedule", 0).edit().clear().commit();
        TestGame.start(null);
        sync();
        views(ShadowDialog.getLatestDialog(), "ImageButton").get(0).performClick();
        sync();
        AdSchedule.adChoice = 0;
        AdSchedule.load(g);
        assertEquals(2, AdSchedule.adChoice);
    }

    @Test
    public void cachedAdLoadsShowsClosesAndOpensItsLink() throws Exception {
        GameActive g = cached();
        // 7 is the [wedo1] value from CFG.
        Wedo1 w = (Wedo1) g.admgr.validFullAd.get(7);
        assertTrue(w != null && Ad.IsAdReady());
        EngineActive.ShowFullSceneAd();
        TestGame.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && w.IsShow());
        assertEquals(1, views(d, "RoundedImageView").size());
        // The close button starts invisible and only becomes visible after one second of
        // main-looper time.
        View close = views(d, "ImageButton").get(0);
        assertEquals(View.INVISIBLE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        TestGame.idle();
        sync();
        assertFalse(d.isShowing() || w.IsShow());
        // Closing the ad triggers a sync that leaves the next ad loaded in pendingDrawable.
        assertNotNull(f("pendingDrawable").get(null));
        // AdMgr takes the Admob ad next, then the house ad again
        EngineActive.ShowFullSceneAd();
        TestGame.idle();
        ShadowDialog.getLatestDialog().dismiss();
        EngineActive.ShowFullSceneAd();
        TestGame.idle();
        views(ShadowDialog.getLatestDialog(), "RoundedImageView").get(0).performClick();
        assertEquals(STORE + "com.other.game", shadowOf(g).getNextStartedActivity().getDataString());
    }

    @Test
    public void adZipIsDownloadedWhenNotCached() throws Exception {
        byte[] zip = zip();
        // Port 0 lets the system pick a free port, which is then read back into the config URL.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/ad.zip", x -> {
            x.sendResponseHeaders(200, zip.length);
            x.getResponseBody().write(zip);
            x.close();
        });
        s.start();
        String cfg = CFG + "[resurl1]http://127.0.0.1:" + s.getAddress().getPort();
        File file = new File(TestGame.CACHE, "com.other.game/ad.zip");
        // The server has no context for /none.zip and answers 404, which must leave no ready ad
        // and no cached file; the correct path then does both.
        TestGame.start(cfg + "/none.zip\n");
        sync();
        assertFalse(Ad.IsAdReady() || file.exists());
        TestGame.start(cfg + "/ad.zip\n");
        sync();
        // Stopped only after sync, because the download runs during sync.
        s.stop(0);
        assertTrue(Ad.IsAdReady() && file.exists());
    }

    @Test
    public void pendingAdDownloadsOffTheMainThreadWhateverItsId() throws Exception {
        byte[] zip = zip();
        // The latch holds the server's reply (for up to 3 s) until after the not-ready check, so
        // the check shows that LoadAd returns without waiting for the download.
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/ad.zip", x -> {
            try {
                answer.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            x.sendResponseHeaders(200, zip.length);
            x.getResponseBody().write(zip);
            x.close();
        });
        s.start();
        GameActive g = TestGame.start(null);
        sync();
        // Every slot suffix 1 becomes 21 and the package becomes com.third.game, so the pending ad
        // uses a different id from the default slot.
        String cfg = CFG.replace("1]", "21]").replace("other", "third")
                + "[resurl21]http://127.0.0.1:" + s.getAddress().getPort() + "/ad.zip\n";
        // AdConfig's private (text, id) constructor builds the config, which is queued in
        // pendingConfigs keyed by package name.
        Constructor<AdConfig> c = AdConfig.class.getDeclaredConstructor(String.class, int.class);
        c.setAccessible(true);
        ((Map<String, AdConfig>) f("pendingConfigs").get(null)).put("com.third.game", c.newInstance(cfg, 21));
        Ad.LoadAd(g);
        TestGame.idle();
        // Idling the main looper while the reply is held does not make the ad ready, so the
        // download is not running on the main thread.
        assertFalse(Ad.IsAdReady());
        answer.countDown();
        sync();
        s.stop(0);
        assertTrue(Ad.IsAdReady());
    }

    @Test
    public void quitAsksToRateOrShowsTheAd() throws Exception {
        GameActive g = TestGame.start(null);
        sync();
        EngineActive.ShowQuitAd();
        TestGame.idle();
        AlertDialog a = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no cached ad, quitting asks for a rating, and its positive button opens the store
        // page of this game's own package.
        assertTrue(shadowOf(a).getMessage().toString().startsWith("Do you like this game?"));
        a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestGame.idle();
        assertEquals(STORE + "com.engine", shadowOf(g).getNextStartedActivity().getDataString());
        // Restarting with the cached ad makes quitting show the ad dialog instead; its third image
        // button closes it.
        cached();
        EngineActive.ShowQuitAd();
        TestGame.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(1, views(d, "ImageView").size());
        assertEquals(1, views(d, "RoundedImageView").size());
        List<View> b = views(d, "ImageButton");
        assertEquals(3, b.size());
        b.get(2).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void alarmRepeatsTheSyncUnlessOneRuns() throws Exception {
        GameActive g = TestGame.start(null);
        sync();
        AlarmManager am = g.getSystemService(AlarmManager.class);
        // Default sync interval is 4 hours, that is 4 × 3,600,000 = 14,400,000 ms.
        assertEquals(4 * 3600000L, shadowOf(am).getNextScheduledAlarm().interval);
        SharedPreferences sp = g.getSharedPreferences("ads_schedule", 0);
        sp.edit().putLong("interval", 600000).commit();
        // The saved 600000 ms (10 minutes) is then the only source the next start can take the
        // alarm interval from.
        AdSchedule.interval = 0; // a new process: only the saved interval is left
        TestGame.start(null);
        sync();
        assertEquals(600000, shadowOf(am).getNextScheduledAlarm().interval);
        // With the preferences cleared, the alarm receiver starts a sync, which records a
        // syncTime.
        sp.edit().clear().commit();
        new EngineTimeAlarm().onReceive(g, null);
        sync();
        assertTrue(sp.getLong("syncTime", 0) > 0);
        // A constructed Ad set as the static instance stands for a sync already running; the
        // receiver must leave it in place.
        Constructor<Ad> c = Ad.class.getDeclaredConstructor(Context.class);
        c.setAccessible(true);
        Ad running = c.newInstance(g);
        f("instance").set(null, running);
        new EngineTimeAlarm().onReceive(g, null);
        assertSame(running, f("instance").get(null));
        // Cleared so later sync calls do not spend their whole 10 s poll waiting on it.
        f("instance").set(null, null);
    }

    @Test
    public void cfgLineEndsAtCrOrLfOrTheEnd() throws Exception {
        File remote = new File(TestGame.CACHE, "remote");
        // Values are ended by CRLF, LF CR, a lone CR, LF, and the end of the file, in that order.
        TestGame.write(remote, "[a]1\r\n[b]2\n\r[c]3\r[d]4\n[e]5".getBytes());
        Activity act = Robolectric.buildActivity(Activity.class).get();
        AdMgr m = new AdMgr();
        assertEquals("12345", m.GetCfgString("[a]", act) + m.GetCfgString("[b]", act)
                + m.GetCfgString("[c]", act) + m.GetCfgString("[d]", act) + m.GetCfgString("[e]", act));
        // A missing key gives null, and so does any key once the remote file is gone.
        assertNull(m.GetCfgString("[f]", act));
        remote.delete();
        assertNull(new AdMgr().GetCfgString("[a]", act));
    }
}
