/*
 * One watchdog check broadcasts a health intent with the period's counts, the time and heap use,
 * and sends memory use again through BroadcastSender. It then shifts the counts into the
 * histories. It asks AppState to stop when heap use exceeds 25000 KiB, when no rabbit events were
 * seen in seven checks, or when no acceleration events were seen in seven checks while a network
 * is connected. If the app is stopped, it stops EarthquakeScanningService and schedules its
 * restart.
 */
package com.zalrazo.quakey.service.monitoring;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalrazo.quakey.AppState;
import com.zalrazo.quakey.service.BroadcastSender;
import com.zalrazo.quakey.service.EarthquakeScanningService;

import java.util.Calendar;

class WatchdogBeatRunnable implements Runnable
{
    final Watchdog watchdog;

    WatchdogBeatRunnable(Watchdog watchdog) {
        this.watchdog = watchdog;
    }

    @Override
    public void run() {
        Log.d("WatchdogBeatRunnable", "Rabbit=" + watchdog.rabbitCount + ",Accelerometer=" + watchdog.accelerationCount);

        Intent intent = new Intent("com.zalrazo.watchdog.health");
        Bundle extras = new Bundle();

        extras.putInt("rabbit_count", watchdog.rabbitCount);
        extras.putInt("acceleration_count", watchdog.accelerationCount);
        extras.putLong("time", Calendar.getInstance().getTimeInMillis());
        long memoryUse = watchdog.memoryUse();
        // Converts bytes to KiB; a failed query's -1 becomes 0 by integer division.
        memoryUse = memoryUse / 1024L;
        if (memoryUse > (25000L)) {
            AppState.requestStop();
        }
        extras.putLong("memory_use", memoryUse);

        intent.putExtras(extras);
        watchdog.context.sendBroadcast(intent);

        BroadcastSender broadcastSender = new BroadcastSender(watchdog.context, "update_memory", "text", String.valueOf(memoryUse));
        broadcastSender.send();

        // Each history takes this period's count of its own.
        watchdog.shift(watchdog.rabbitHistory, watchdog.rabbitCount);
        watchdog.shift(watchdog.accelerationHistory, watchdog.accelerationCount);
        // Shifting before summing makes the current period one of the seven.
        if (watchdog.sum(watchdog.rabbitHistory) == 0) {
            AppState.requestStop();
        }
        if (watchdog.sum(watchdog.accelerationHistory) == 0 && AppState.isNetworkConnected(watchdog.context)) {
            AppState.requestStop();
        }

        // Reset after shifting so each period's count starts at zero.
        watchdog.rabbitCount = 0;
        watchdog.accelerationCount = 0;

        if (AppState.isStopped()) {
            watchdog.context.stopService(new Intent(watchdog.context.getApplicationContext(), EarthquakeScanningService.class));
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Log.d("WatchdogBeatRunnable", "Watchdog interrupted:" + e.getMessage());
                e.printStackTrace();
            }
            Handler handler = new Handler(Looper.getMainLooper());
            // The restart runs on the main thread one second later.
            handler.postDelayed(new ServiceRestartRunnable(this), 1000);
        }
    }
}
