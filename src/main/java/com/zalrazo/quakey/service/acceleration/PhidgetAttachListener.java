/*
 * Handles a Phidget attaching. It stops the internal sensor, subscribes the Phidget manager to the
 * attached device taken from the event source, sets the connection flag that PhidgetConnector
 * reports, and resets the processor statistics.
 */
package com.zalrazo.quakey.service.acceleration;

import com.phidgets.SpatialPhidget;
import com.phidgets.event.AttachEvent;
import com.phidgets.event.AttachListener;

// When a Phidget attaches, switch from the internal sensor to the Phidget.
class PhidgetAttachListener implements AttachListener {
    final PhidgetConnector connector;
    final InternalDataStreamManager internalManager;
    final PhidgetDataStreamManager phidgetManager;
    final AccelerometerDataProcessor dataProcessor;

    PhidgetAttachListener(PhidgetConnector connector,
                          InternalDataStreamManager internalManager,
                          PhidgetDataStreamManager phidgetManager,
                          AccelerometerDataProcessor dataProcessor) {
        this.connector = connector;
        this.internalManager = internalManager;
        this.phidgetManager = phidgetManager;
        this.dataProcessor = dataProcessor;
    }

    @Override
    public void attached(AttachEvent attachEvent) {
        internalManager.stopSensing();
        phidgetManager.startPhidget((SpatialPhidget) attachEvent.getSource());
        PhidgetConnector.phidgetConnected = true;
        // Reset so the baseline is not built from a mix of internal and Phidget samples; detection
        // waits for the window to refill.
        dataProcessor.initStats();
    }
}
