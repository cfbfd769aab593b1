package com.zalrazo.quakey.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends a local broadcast with a single string extra
 */
public class BroadcastSender
{
    /**
     * The context
     */
    private Context context;

    /**
     * The intent to send
     */
    private Intent intent;

    /**
     * Constructor
     *
     * @param cxt        Context
     * @param action     Action of the intent
     * @param extraName  Name of the extra
     * @param extraValue Value of the extra
     */
    public BroadcastSender(Context cxt, String action, String extraName, String extraValue)
    {
        // The application context is kept so no activity is held.
        context = cxt.getApplicationContext();
        intent = new Intent();
        intent.setAction(action);

        intent.putExtra(extraName, extraValue);
    }

    /**
     * Broadcast message
     */
    public void send()
    {
        // A sender can be used once: send clears its fields, so a second call throws
        // NullPointerException.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        context = null;
        intent = null;
    }
}
