package com.zalrazo.quakey.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the scanning service when the broadcast is received
 */
public class PackageReplacedListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Restarts scanning after the app is replaced.
        context.startService(new Intent(context, EarthquakeScanningService.class));
    }
}
