package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherBuildsTheScreenAndTellsTheEngine() throws Exception {
        TestGame log = TestGame.capture();
        TestGame.deleteDir(TestGame.CACHE);
        ActivityController<GameActive> controller = Robolectric.buildActivity(GameActive.class).setup();
        // Runs the tasks posted to the main looper during setup, so their effects are in place
        // before the views are checked.
        TestGame.idle();
        RelativeLayout layout = controller.get().layout;
        View gl = null, spinner = null, banner = null;
        // Finds the views by type, not by position, so the checks do not depend on the order they
        // were added to the layout.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof EngineGLView2) gl = v;
            if (v instanceof ProgressBar) spinner = v;
            if (v instanceof AdView) banner = v;
        }
        assertNotNull(gl);
        assertEquals(View.GONE, spinner.getVisibility());
        assertNotNull(banner);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(log.has("nativeEnvJ2C " + Environment.getExternalStorageDirectory().getAbsolutePath()));
        assertTrue(log.has("nativeOnCreate"));
        assertTrue(log.has("nativeSetPaths " + controller.get().getApplicationInfo().sourceDir));
        assertTrue(log.has("nativeOnResume"));
        controller.pause();
        assertTrue(log.has("nativeOnPause"));
        controller.stop().destroy();
        assertTrue(log.has("nativeOnDestroy"));
        Field f = AdMgr.class.getDeclaredField("BannerTimer");
        f.setAccessible(true);
        Timer refresh = (Timer) f.get(controller.get().admgr);
        // Scheduling on a cancelled java.util.Timer throws IllegalStateException, so this passes
        // only if destroy cancelled the banner timer.
        assertThrows(IllegalStateException.class, () -> refresh.schedule(new TimerTask() {
            public void run() {}
        }, 1));
    }
}
