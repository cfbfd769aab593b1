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
     * @param cxt      Context
     * @param cItem1   Action of the intent
     * @param cItem2   Name of the extra
     * @param cItem3   Value of the extra
     */
    public BroadcastSender(Context cxt, String cItem1, String cItem2, String cItem3)
    {
        // The application context is kept so no activity is held.
        context = cxt.getApplicationContext();
        intent = new Intent();
        intent.setAction(cItem1);

        intent.putExtra(cItem2, cItem3);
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
