/*
 * Posted to the main thread by a watchdog check after it stops the scanning service, it starts
 * EarthquakeScanningService again through the watchdog's stored context.
 */
package com.zalrazo.quakey.service.monitoring;

import android.content.Intent;

import com.zalrazo.quakey.service.EarthquakeScanningService;

class ServiceRestartRunnable implements Runnable
{
    final WatchdogBeatRunnable beat;

    ServiceRestartRunnable(WatchdogBeatRunnable beat) {
        this.beat = beat;
    }

    @Override
    public void run() {
        beat.watchdog.context.startService(new Intent(beat.watchdog.context.getApplicationContext(), EarthquakeScanningService.class));
    }
}
