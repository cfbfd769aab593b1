/*
 * Records in AppState whether the device is charging, based on the battery status extra of each
 * broadcast it receives.
 */
package com.zalrazo.quakey.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.zalrazo.quakey.AppState;

/**
 * Tracks whether the device is charging
 */
public class PowerConnectionReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging. A missing extra gives -1, which matches neither
        // status and reads as not charging.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        Log.d("eqalert", "charging=" + isCharging);
        AppState.setCharging(isCharging);
    }
}
