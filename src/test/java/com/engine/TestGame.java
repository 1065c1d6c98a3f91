package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.robolectric.Robolectric;

/**
 * Test helper: starts the game as the launcher does and reads the lines that the native engine
 * stand-in prints on System.out.
 */
final class TestGame extends PrintStream {
    /** The house ads' cache folder, which AdMgr reads by this literal path. */
    static final File CACHE = new File("/data/data/com.engine/ads_cache");
    /**
     * A StringBuffer, because the GL thread appends while the test thread reads.
     */
    private final StringBuffer lines = new StringBuffer();

    private TestGame(PrintStream out) {
        // Autoflush, so echoed lines reach the console at once.
        super(out, true);
    }

    /** Starts capturing the native lines. */
    static TestGame capture() {
        TestGame log = new TestGame(System.out);
        System.setOut(log);
        return log;
    }

    /**
     * Only println(String) is recorded. Other print methods pass through without being captured.
     */
    @Override
    public void println(String line) {
        lines.append(line).append('\n');
        super.println(line);
    }

    /** Whether the native stand-in printed this line, waiting up to 5 s for the GL thread. */
    boolean has(String line) throws InterruptedException {
        // The appended newline stops a line from matching a longer line that starts with it. 100
        // tries of 50 ms give the 5 s limit.
        for (int i = 0; i < 100 && !lines.toString().contains(line + "\n"); i++) {
            Thread.sleep(50);
        }
        // One more check after the last sleep.
        return lines.toString().contains(line + "\n");
    }

    void clear() {
        lines.setLength(0);
    }

    /** Starts GameActive through create, start and resume with the given ad config (null: none). */
    static GameActive start(String adConfig) throws IOException {
        // Clears any config left by an earlier test before the new one is written.
        deleteDir(CACHE);
        if (adConfig != null) {
            write(new File(CACHE, "remote"), adConfig.getBytes("UTF-8"));
        }
        GameActive game = Robolectric.buildActivity(GameActive.class).setup().get();
        idle();
        return game;
    }

    static void idle() {
        // Runs every task queued on the main looper, including the callbacks the stubs post there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void write(File file, byte[] data) throws IOException {
        // The cache folder may not exist after deleteDir.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /**
     * Children go first because File.delete fails on a folder that is not empty. For a missing
     * folder, listFiles gives null.
     */
    static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        dir.delete();
    }
}
