/*
 * Attaches the shared data listener to a SpatialPhidget and detaches it again. It remembers the
 * current device so onStopped can detach it without being handed one.
 */
package com.zalrazo.quakey.service.acceleration;

import android.content.Context;
import android.util.Log;

import com.phidgets.PhidgetException;
import com.phidgets.SpatialPhidget;

import java.util.concurrent.LinkedBlockingDeque;

public class PhidgetDataStreamManager extends DataStreamManager {
    private PhidgetDataListener dataListener;
    private static PhidgetDataStreamManager instance;
    private SpatialPhidget phidget;

    public PhidgetDataStreamManager(Context context, LinkedBlockingDeque queue){
        super(context, queue);
        dataListener = new PhidgetDataListener(queue);
        instance = this;
    }

    public void startPhidget(SpatialPhidget phidget){
        try {
            Log.d("PhidgetDataStreamMgr", "Setting up Phidget");
            Log.d("PhidgetDataStreamMgr", "Phidget max rate is: " + 1000d / phidget.getDataRateMax() + " Hz");

            // The field is set only after the rate and listener calls succeed, so after a
            // PhidgetException onStopped finds null and does nothing.
            phidget.setDataRate(64);
            phidget.addSpatialDataListener(dataListener);
            this.phidget = phidget;
        } catch (PhidgetException ex) {
            Log.d("PhidgetDataStreamMgr", "Exception starting Phidget: " + ex);
        }
    }

    public void onStopped(){
        if (phidget != null) {
            stopPhidget(phidget);
        }
    }

    /**
     * Removes the listener from the given device and clears the remembered one, whether or not
     * they are the same.
     */
    public void stopPhidget(SpatialPhidget phidget) {
        Log.d("PhidgetDataStreamMgr", "Stopping Phidget");
        phidget.removeSpatialDataListener(dataListener);
        this.phidget = null;
    }

}
