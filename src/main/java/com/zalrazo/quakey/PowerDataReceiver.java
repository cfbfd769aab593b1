package com.zalrazo.quakey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/**
 * Receiver for power data
 */
class PowerDataReceiver extends BroadcastReceiver
{
    /**
     * The viewer being managed
     */
    final QuakeViewerFragment viewer;

    /**
     * @param viewer Viewer being managed
     */
    PowerDataReceiver(QuakeViewerFragment viewer){
        super();
        this.viewer = viewer;
    }

    /**
     * Implement ReceiveBroadcast
     *
     * @param context Context
     * @param intent  The intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // The view is looked up again on every broadcast; a null activity throws and is
            // silently trapped below.
            viewer.powerView = (TextView)viewer.getActivity().findViewById(R.id.power_data);
            // The intent carries no data; the status text comes from the fragment's static
            // builder.
            viewer.powerView.setText("Power:" + QuakeViewerFragment.buildStatusText());
        }
        catch(Exception e) { /* trap exception */ }
    }
}
