/*
 * Starts the game activity under Robolectric and lets the main looper run for one simulated
 * second. It then prints the view tree of the window, and of the latest dialog if it is still
 * showing: one class name per line, indented two spaces per level.
 */
package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The README's start command: starts GameActive under Robolectric and prints what is on screen. */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void start() {
        GameActive game = Robolectric.buildActivity(GameActive.class).setup().get();
        // Runs main-thread work posted or delayed within one second of simulated time, so views
        // added after start are in the printout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== on screen ==");
        print(game.getWindow().getDecorView(), "");
        // Only the latest dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    static void print(View view, String indent) {
        // Visible views get no mark; other views are marked gone or invisible.
        System.out.println(indent + view.getClass().getName()
                + (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
