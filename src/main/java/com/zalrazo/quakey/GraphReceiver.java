/*
 * Adds each magnitude broadcast to the viewer's live graph while graphing is enabled. The graph
 * view is looked up on first use and cached in the viewer. Each point uses the viewer's nextX
 * counter as its x value, and past 300 the viewport is pinned to the latest 300 units so the graph
 * scrolls. Any exception, such as the fragment having no activity, is swallowed and the broadcast
 * is dropped.
 */
package com.zalrazo.quakey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;

/**
 * Processes broadcast which updates the graph
 */
class GraphReceiver extends BroadcastReceiver
{
    /**
     * The viewer being managed
     */
    final QuakeViewerFragment viewer;

    /**
     * @param viewer Viewer being managed
     */
    GraphReceiver(QuakeViewerFragment viewer){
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
        if (AppState.isGraphEnabled())
        {
            try
            {
                if (viewer.graphView == null)
                {
                    viewer.graphView = (GraphView)viewer.getActivity().findViewById(R.id.graph);
                }
                // A broadcast without the extra plots as 0.
                double v = intent.getDoubleExtra("magnitude", 0);

                // Viewport max
                if (viewer.nextX > 300) {
                    viewer.graphView.getViewport().setMinX(viewer.nextX - 300);
                    viewer.graphView.getViewport().setMaxX(viewer.nextX);
                }

                // The post-increment plots at the current nextX, then advances it. The series
                // keeps at most 300 points and scrolls to the newest.
                viewer.graphSeries.appendData(new DataPoint(viewer.nextX++, v), true, 300);
                viewer.graphView.getViewport().computeScroll();
            } catch (Exception e)
            {
                // catch all exceptions
            }
        }
    }
}
