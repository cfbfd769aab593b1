/*
 * Opens the QuakeViewer activity whenever this receiver gets a broadcast.
 */
package com.zalrazo.quakey.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrazo.quakey.QuakeViewer;

/**
 * Starts the viewer activity when the broadcast is received
 */
public class BootListener extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent appIntent = new Intent(context, QuakeViewer.class);
        // NEW_TASK is required because a receiver's context is not an activity.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(appIntent);
    }
}
