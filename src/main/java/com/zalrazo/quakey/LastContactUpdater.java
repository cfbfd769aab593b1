/*
 * Refreshes the viewer's server-contact and Phidget status labels about once a second. Each run
 * reads the RabbitMQ worker's last publish time and shows it as a relative time span. It then
 * re-posts the viewer's update runnable on the viewer's handler after 1000 ms, even after an
 * exception. When the fragment has no activity, the run does nothing and posts nothing further.
 */
package com.zalrazo.quakey;

import android.app.Activity;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.zalrazo.quakey.service.acceleration.PhidgetConnector;
import com.zalrazo.quakey.service.rabbitmq.RabbitWorker;

import java.util.Calendar;

/**
 * Periodically updates status of communications to the alert server
 */
class LastContactUpdater implements Runnable
{
    /**
     * The viewer being managed
     */
    final QuakeViewerFragment viewer;

    /**
     * Constructor
     *
     * @param viewer Viewer being managed
     */
    LastContactUpdater(QuakeViewerFragment viewer)
    {
        this.viewer = viewer;
    }

    /**
     * Periodically resets status of events from the alert server
     */
    @Override
    public void run()
    {
        Activity activity = viewer.getActivity();
        if (activity != null)
        {
            try
            {
                viewer.lastContactView = (TextView) activity.findViewById(R.id.last_server_comm);
                // A value below 1 means no publish has been recorded yet. Otherwise the text is
                // also kept in the static lastContactText.
                long time = RabbitWorker.getLastPublishTime();
                if (time < 1)
                {
                    viewer.lastContactView.setText("No server contact so far");
                } else
                {
                    // A minimum resolution of 1000 ms gives spans counted in seconds, so a time
                    // 5000 ms in the past shows as "5 seconds ago".
                    QuakeViewerFragment.lastContactText = "Last server contact: " + DateUtils.getRelativeTimeSpanString(time, Calendar.getInstance().getTimeInMillis(), 1000L).toString();
                    viewer.lastContactView.setText(QuakeViewerFragment.lastContactText);
                }
                TextView phid = (TextView) activity.findViewById(R.id.phidget_status);
                phid.setText(PhidgetConnector.getConnectionStatus());
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // Placed in finally so the next tick is scheduled even when a view lookup or
                // setText throws.
                viewer.handler.postDelayed(viewer.updateRunnable, 1000);
            }
        }
    }
}
