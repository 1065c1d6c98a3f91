/*
 * Receiver for a repeating wall-clock alarm. schedule reads the stored interval and sets the
 * alarm. Each firing restores the ad folder and state, then creates and starts an Ad if this
 * process has none.
 */
package com.garvivik;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Repeating alarm that runs Ad's config sync again every AdSchedule.interval.
 */
public class EngineTimeAlarm extends BroadcastReceiver {

    public static void schedule(Context context) {
        AdSchedule.load(context);
        long delay = AdSchedule.interval;
        // Intervals under two minutes, including an unset 0, fall back to four hours.
        if (delay < 2 * 60 * 1000) delay = 4 * 60 * 60 * 1000;
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // calling again replaces the alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, EngineTimeAlarm.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + delay, delay, pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // String literals are interned, so this lock is shared with any code that synchronizes on
        // the same literal.
        synchronized ("ACMEADS") {
            // the alarm may have started a new process in which Ad.Start never ran
            AdFileUtils.init(context);
            AdSchedule.load(context);
            if (Ad.packageName == null) {
                Ad.packageName = context.getApplicationInfo().packageName;
            }
            if (Ad.instance == null) {
                try {
                    Ad.instance = new Ad(context.getApplicationContext());
                    Ad.instance.start();
                } catch (Exception e) {
                    // A failed start leaves instance null, so the next alarm tries again.
                    Ad.instance = null;
                }
            }
        }
    }
}
