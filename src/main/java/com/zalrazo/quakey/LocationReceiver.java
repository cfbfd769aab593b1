/*
 * Shows the current address: each broadcast's "address" extra is written into the location_data
 * view, which is looked up again and stored in the fragment's locationView. Failures, such as a
 * detached fragment, are caught and dropped.
 */
package com.zalrazo.quakey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

class LocationReceiver extends BroadcastReceiver {
    final QuakeViewerFragment fragment;

    LocationReceiver(QuakeViewerFragment pFragment) {
        super();
        this.fragment=pFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.fragment.locationView = (TextView) this.fragment.getActivity().findViewById(R.id.location_data);
            this.fragment.locationView.setText(intent.getStringExtra("address"));
        } catch (Exception e) {
        }
    }
}
