/*
 * Robolectric tests that drive the game through EngineActive's static calls and check what
 * results. They look at native calls logged by TestGame, sensor listeners, music and sound
 * playback, dialogs, toasts, started activities, the loading spinner, share intents and device
 * facts. setUp fixes the locale, starts capturing the log and clears activities started during
 * startup, so each test sees only what it causes itself.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private TestGame log;
    private GameActive game;
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        // Reset to US first because some tests change the default locale, and the share text
        // depends on it.
        Locale.setDefault(Locale.US);
        log = TestGame.capture();
        game = TestGame.start(null);
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Startup may start activities; clearing them leaves getNextStartedActivity with this
        // test's own intents only.
        app.clearNextStartedActivities();
    }

    /**
     * Returns the first direct child of the given type, or null if there is none.
     */
    private <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) return type.cast(group.getChildAt(i));
        }
        return null;
    }

    @Test
    public void glRendererAndTouchReachTheEngine() throws Exception {
        EngineGLView2 gl = child(game.layout, EngineGLView2.class);
        // The renderer callbacks are called directly. The first size after onSurfaceCreated must
        // go to nativeInitGL and the second to nativeResize.
        gl.renderer.onSurfaceCreated(null, null);
        gl.renderer.onSurfaceChanged(null, 640, 480);
        gl.renderer.onSurfaceChanged(null, 800, 600);
        gl.renderer.onDrawFrame(null);
        assertTrue(log.has("nativeInitGL 640 480"));
        assertTrue(log.has("nativeResize 800 600"));
        assertTrue(log.has("nativeDrawIteration"));
        // A down at time 7 must reach nativeSendEvent as type 0 with pointer id 0 and the same
        // coordinates.
        assertTrue(gl.dispatchTouchEvent(MotionEvent.obtain(0, 7, MotionEvent.ACTION_DOWN, 1.5f, 2.5f, 0)));
        assertTrue(log.has("nativeSendEvent type=0 id=0 x=1.5 y=2.5 z=0 time=7"));
    }

    @Test
    public void accelerometerReadingsReachTheEngineWhileEnabled() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE));
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(sensor);
        // Enabling registers one listener. The reading 1, 2.5, -3 at time 9 must then arrive as an
        // accelerometer event of type 4.
        EngineActive.enableAccelerometer();
        assertEquals(1, sensors.getListeners().size());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {1, 2.5f, -3}).setTimestamp(9).build());
        assertTrue(log.has("nativeSendEvent type=4 id=0 x=1 y=2.5 z=-3 time=9"));
        // Pause unregisters and resume re-registers while the sensor is enabled. After disable, a
        // pause and resume must leave no listener.
        game.onPause();
        assertTrue(sensors.getListeners().isEmpty());
        game.onResume();
        assertEquals(1, sensors.getListeners().size());
        EngineActive.disableAccelerometer();
        assertTrue(sensors.getListeners().isEmpty());
        game.onPause();
        game.onResume();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void backgroundMusicPlaysPausesResumesAndStops() {
        String song = "/data/song.mp3";
        // The path is registered with the shadow with a 1000 ms duration so that preparing
        // succeeds. The create listener keeps the player's shadow so its volume can be read.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        EngineActive.playBackgroundMusic(song, true);
        assertTrue(EngineActive.isBackgroundMusicPlaying());
        EngineActive.pauseBackgroundMusic();
        assertFalse(EngineActive.isBackgroundMusicPlaying());
        EngineActive.resumeBackgroundMusic();
        assertTrue(EngineActive.isBackgroundMusicPlaying());
        EngineActive.setBackgroundMusicVolume(0.5f);
        assertEquals(0.5f, player[0].getLeftVolume(), 0);
        EngineActive.stopBackgroundMusic();
        assertFalse(EngineActive.isBackgroundMusicPlaying());
        // stop clears the paused flag, so resume must not restart playback here.
        EngineActive.resumeBackgroundMusic();
        assertFalse(EngineActive.isBackgroundMusicPlaying());
        // A path unknown to the shadow fails in createPlayer, is logged under EngineMusic and
        // leaves nothing playing.
        EngineActive.playBackgroundMusic("/data/missing.mp3", false);
        assertFalse(EngineActive.isBackgroundMusicPlaying());
        assertEquals("can't play /data/missing.mp3", ShadowLog.getLogsForTag("EngineMusic").get(0).msg);
    }

    @Test
    public void effectsPlayWithStreamIdsLoopAndVolume() {
        String boom = "/data/boom.ogg";
        // The first play loops (-1). The second plays once, with the 0.5 volume set in between,
        // and the shadow records both playbacks of the path.
        int stream = EngineActive.playEffect(boom, true);
        assertTrue(stream != 0);
        EngineActive.pauseEffect(stream);
        EngineActive.stopEffect(stream);
        EngineActive.setEffectsVolume(0.5f);
        EngineActive.playEffect(boom, false);
        // soundPlayer is a private static of EngineActive, so it is read by reflection to reach
        // its pool.
        SoundPool pool = getField(getStaticField(EngineActive.class, "soundPlayer"), "soundPool");
        List<ShadowSoundPool.Playback> plays = shadowOf(pool).getPathPlaybacks(boom);
        assertEquals(2, plays.size());
        assertEquals(-1, plays.get(0).loop);
        assertEquals(0, plays.get(1).loop);
        assertEquals(0.5f, plays.get(1).leftVolume, 0);
    }

    @Test
    public void messageBoxTipsAndPayStore() {
        EngineActive.showMessageBox("Title", "Body");
        TestGame.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Body", shadowOf(dialog).getMessage().toString());
        EngineActive.ShowTips("tip");
        TestGame.idle();
        assertEquals("tip", ShadowToast.getTextOfLatestToast());
        // ShowPayStore must end in an alert with this message.
        EngineActive.ShowPayStore();
        TestGame.idle();
        assertEquals("Is not opening...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void linksAndMoreGamesRouting() throws Exception {
        // ShowLink must start a VIEW intent for exactly the given URL.
        EngineActive.ShowLink("http://link.example/a");
        TestGame.idle();
        Intent view = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://link.example/a", view.getDataString());
        EngineActive.ShowMoreGames();
        assertEquals(EngineMoreGames.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // EngineMoreGames is built separately so its WebView can be checked: it loads homeUrl
        // first.
        EngineMoreGames more = Robolectric.buildActivity(EngineMoreGames.class).setup().get();
        ViewGroup content = more.findViewById(android.R.id.content);
        WebView web = child((ViewGroup) content.getChildAt(0), WebView.class);
        assertEquals(EngineMoreGames.homeUrl, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "close://"));
        assertNull(app.getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertEquals("market://details?id=x", app.getNextStartedActivity().getDataString());
        // An http link is consumed, but its activity starts later, so the test polls 100 times at
        // 50 ms, about five seconds at most.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://games.example/g"));
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = app.getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://games.example/g", started.getDataString());
    }

    @Test
    public void loadingSpinnerShowsAndHides() {
        ProgressBar spinner = child(game.layout, ProgressBar.class);
        EngineActive.ShowLoading();
        TestGame.idle();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        EngineActive.HideLoading();
        TestGame.idle();
        assertEquals(View.GONE, spinner.getVisibility());
    }

    private Intent shared(String text) {
        TestGame.idle();
        Intent intent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", image.getScheme());
        assertTrue(image.getPath().endsWith("/share.jpg"));
        assertTrue(new File(image.getPath()).isFile());
        return intent;
    }

    @Test
    public void sharingAttachesTheImageWithTheRightText() {
        String store = "https://play.google.com/store/apps/details?id=com.engine";
        // Android refuses file:// URIs leaving an app that targets 24 or more; ShareUtil's catch hides it
        StrictMode.VmPolicy old = StrictMode.getVmPolicy();
        List<Object> exposed = new ArrayList<>();
        // On target 24 or higher, each detected file URI exposure is collected into exposed
        // instead of applying a penalty; the old policy is restored in finally.
        if (game.getApplicationInfo().targetSdkVersion >= 24) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectFileUriExposure().penaltyListener(Runnable::run, exposed::add).build());
        }
        try {
            EngineActive.ShowShareFromCover();
            // Cover and score shares end with the store link; the score text embeds the score, 123
            // here.
            shared("I'm playing #Engine Game#, " + store);
            EngineActive.ShowShareFromScore("123");
            shared("I'm playing #Engine Game#, I got new score :123 , " + store);
            // The targeted shares must set the intent's package; the Url variant replaces the
            // store link with the given URL.
            EngineActive.ShareAppFixTool("com.some.app");
            assertEquals("com.some.app", shared("I'm playing #Engine Game#, " + store).getPackage());
            EngineActive.ShareAppFixToolUrl("com.some.app", "http://u.example");
            assertEquals("com.some.app", shared("I'm playing #Engine Game#, http://u.example").getPackage());
            // Under a Chinese locale the lead-in switches to the Chinese text.
            Locale.setDefault(Locale.CHINA);
            EngineActive.ShareAppFixToolUrl("com.some.app", "http://u.example");
            shared("一起来玩 #Engine Game#, http://u.example");
            // No file URI exposure may be recorded across all five shares.
            assertEquals(List.of(), exposed);
        } finally {
            StrictMode.setVmPolicy(old);
        }

        assertFalse(EngineActive.hasShareTool("com.some.app"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.some.app";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
        assertTrue(EngineActive.hasShareTool("com.some.app"));
        assertFalse(EngineActive.hasShareTool("com.other.app"));
    }

    @Test
    public void deviceFactsAndSubclassDefaults() {
        assertTrue(EngineActive.GetDeviceMemory() > 0);
        // GameActive's expected defaults: googleplay as the platform, Facebook supported and QQ
        // not, and the QQ calls starting no activity.
        assertEquals("googleplay", EngineActive.GetPublishPlatform());
        Locale.setDefault(Locale.GERMANY);
        // getCurrentLanguage follows the default locale, so German gives de.
        assertEquals("de", EngineActive.getCurrentLanguage());
        assertEquals("com.engine", EngineActive.getAppPackageName());
        assertTrue(EngineActive.GooglePlayServicesIsEnable());
        assertEquals(0, EngineActive.FullSceneAdShowTimes());
        assertTrue(EngineActive.C2JIsSupportFacebook());
        assertFalse(EngineActive.C2JIsSupportQQ());
        EngineActive.C2JLoginQQ();
        EngineActive.C2JShareQQ();
        TestGame.idle();
        assertNull(app.getNextStartedActivity());
    }
}
