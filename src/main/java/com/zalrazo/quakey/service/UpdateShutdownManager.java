package com.zalrazo.quakey.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stops the service, returns to the home screen and interrupts the remaining threads
 */
public class UpdateShutdownManager extends BroadcastReceiver {

    /**
     * Sets the alarm that sends this receiver its broadcast, which shuts the service down
     *
     * @param context   Service context
     */
    static void scheduleShutdown(Context context) {
        Context cxt = context.getApplicationContext();

        // backgroundTime is 900010000 ms, about 250 hours.
        long backgroundTime = 900010000L;
        long shutdownTime = (60 * 60 * 1000) + (40 * 1000); // 60 minutes, 40 seconds

        long triggerTime = SystemClock.elapsedRealtime() + backgroundTime + shutdownTime;
        PendingIntent pending = PendingIntent.getBroadcast(cxt, 0, new Intent(cxt, UpdateShutdownManager.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pending);
    }

    /**
     * Shuts the service down and leaves the app
     * @param context   Context
     * @param intent    Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("UpdateShutdown", "Shuttting DOWN");

        // stop service
        Intent serviceIntent = new Intent(context, EarthquakeScanningService.class);
        // Each stop is followed by a 500 ms pause to give the service time to shut down.
        context.stopService(serviceIntent); // ensure service stop

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        context.stopService(serviceIntent); // ensure service stop

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        // get out of app
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The EXIT extra is only acted on by a receiver that reads it.
        homeIntent.putExtra("EXIT", true);
        context.startActivity(homeIntent);

        // pause
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        // activeCount is an estimate, so threads started after this line may be left out.
        Thread[] list = new Thread[Thread.activeCount()];
        Thread.enumerate(list);
        for (Thread thread : list) {
            // The current thread is skipped; daemon and system threads in the group are also
            // interrupted.
            if (thread != Thread.currentThread()) {
                Log.d("UpdateShutdown", "stoppingThread");
                thread.interrupt();
            }
        }

    }
}
