/*
 * Handles a Phidget detaching by reversing the attach steps. It clears the connection flag,
 * removes the data listener from the departing device, restarts the internal accelerometer and
 * resets the processor statistics.
 */
package com.zalrazo.quakey.service.acceleration;

import com.phidgets.SpatialPhidget;
import com.phidgets.event.DetachEvent;
import com.phidgets.event.DetachListener;

class PhidgetDetachListener implements DetachListener {
    final PhidgetConnector connector;
    final PhidgetDataStreamManager phidgetManager;
    final InternalDataStreamManager internalManager;
    final AccelerometerDataProcessor dataProcessor;

    PhidgetDetachListener(PhidgetConnector connector,
                          PhidgetDataStreamManager phidgetManager,
                          InternalDataStreamManager internalManager,
                          AccelerometerDataProcessor dataProcessor) {
        this.connector = connector;
        this.phidgetManager = phidgetManager;
        this.internalManager = internalManager;
        this.dataProcessor = dataProcessor;
    }

    @Override
    public void detached(DetachEvent detachEvent) {
        PhidgetConnector.phidgetConnected = false;
        phidgetManager.stopPhidget((SpatialPhidget) detachEvent.getSource());
        internalManager.startSensing();
        // Reset so internal samples build a new baseline separate from the Phidget's; triggers
        // resume once the magnitude window refills.
        dataProcessor.initStats();
    }
}
