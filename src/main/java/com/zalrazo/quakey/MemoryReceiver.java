package com.zalrazo.quakey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/**
 * Displays the memory in use reported by the broadcast
 */
class MemoryReceiver extends BroadcastReceiver
{
    /**
     * The viewer being managed
     */
    final QuakeViewerFragment viewer;

    /**
     * @param viewer Viewer being managed
     */
    MemoryReceiver(QuakeViewerFragment viewer){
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
           // Any failure here, such as a detached fragment returning a null activity, is
           // swallowed, so a broadcast arriving after the view is gone does nothing.
           viewer.memoryView = (TextView) viewer.getActivity().findViewById(R.id.memory_data);
           // A missing "text" extra is concatenated as the string "null" rather than failing.
           viewer.memoryView.setText("Memory in use:" + intent.getStringExtra("text") + " K");
        }
        catch(Exception e)
        {
            // trap exception
        }
    }
}
