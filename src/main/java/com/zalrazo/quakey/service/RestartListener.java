package com.zalrazo.quakey.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the scanning service on any broadcast it receives.
 */
public class RestartListener extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        // If the service is already running, this only delivers another onStartCommand.
        context.startService(new Intent(context, EarthquakeScanningService.class));

    }
}
