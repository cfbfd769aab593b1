/*
 * Shows the clock-sync status: each broadcast's "time" extra is written into the time_data view,
 * which is looked up again and stored in the fragment's timeView. Failures, such as a detached
 * fragment, are caught and dropped.
 */
package com.zalrazo.quakey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

class TimeReceiver extends BroadcastReceiver {
    final QuakeViewerFragment fragment;

    TimeReceiver(QuakeViewerFragment pFragment) {
        super();
        this.fragment = pFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.fragment.timeView=((TextView) this.fragment.getActivity().findViewById(R.id.time_data));
            this.fragment.timeView.setText(intent.getStringExtra("time"));
        } catch (Exception e) {
        }
    }
}
