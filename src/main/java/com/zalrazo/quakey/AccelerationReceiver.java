/*
 * Shows acceleration summaries on the viewer screen. Each broadcast's "text" extra goes into the
 * accel_data view, which is looked up again on every update and stored in the fragment's
 * accelerationView field. If the fragment has no activity, the exception is caught and the update
 * is dropped.
 */
package com.zalrazo.quakey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

class AccelerationReceiver extends BroadcastReceiver {
    final QuakeViewerFragment fragment;

    AccelerationReceiver(QuakeViewerFragment pFragment) {
        super();
        this.fragment = pFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.fragment.accelerationView = ((TextView) this.fragment.getActivity().findViewById(R.id.accel_data));
            this.fragment.accelerationView.setText(intent.getStringExtra("text"));
        } catch (Exception e) {
        }
    }
}
