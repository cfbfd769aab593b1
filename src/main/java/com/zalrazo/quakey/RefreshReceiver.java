package com.zalrazo.quakey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Instantiates the graphing
 */
class RefreshReceiver extends BroadcastReceiver
{
    /**
     * The viewer being managed
     */
    final QuakeViewerFragment viewer;

    /**
     * @param viewer Viewer being managed
     */
    RefreshReceiver(QuakeViewerFragment viewer)
    {
        super();
        this.viewer = viewer;
    }

    /**
     * Implement ReceiveBroadcast
     *
     * @param context  Context
     * @param intent   The intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Setup is only attempted while the graph is enabled; any failure during setup is
            // trapped.
            if(AppState.isGraphEnabled())
            {
                viewer.setupGraph();
            }

        }
        catch(Exception e)
        {
            // trap exception
        }
    }
}
