/*
 * Holds the ad state in static fields and mirrors it to the private ads_schedule preferences. load
 * copies the stored values in, falling back to 0 when a value is missing. refresh writes all four
 * values back.
 */
package com.garvivik;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad state kept in SharedPreferences: the user's choice, the last sync and the sync interval.
 */
public final class AdSchedule {

    public static int adChoice = 0; // 0 not asked, 1 accepted, 2 declined
    public static long syncTime = 0;
    public static long interval = 0; // ms
    /**
     * Stored and loaded along with the others; nothing shown here changes it.
     */
    public static long versionTime = 0;

    public static void load(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ads_schedule", Context.MODE_PRIVATE);
        adChoice = sp.getInt("adChoice", 0);
        syncTime = sp.getLong("syncTime", 0);
        interval = sp.getLong("interval", 0);
        versionTime = sp.getLong("versionTime", 0);
    }

    public static void refresh(Context context, boolean sync) {
        // Only a sync stamps syncTime. commit writes synchronously, so the values are saved when
        // refresh returns.
        if (sync) syncTime = System.currentTimeMillis();
        context.getSharedPreferences("ads_schedule", Context.MODE_PRIVATE).edit()
                .putInt("adChoice", adChoice)
                .putLong("syncTime", syncTime)
                .putLong("interval", interval)
                .putLong("versionTime", versionTime)
                .commit();
    }
}
