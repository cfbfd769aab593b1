package com.phidgets;

import com.phidgets.event.AttachListener;
import com.phidgets.event.DetachListener;
import com.phidgets.event.SpatialDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Phidget21 USB library's spatial device, which no registry serves. It keeps the
 * listeners it is given; no device attaches by itself, so whoever plays the device calls them.
 */
public class SpatialPhidget {
    private final List<AttachListener> attachListeners = new ArrayList<AttachListener>();
    private final List<DetachListener> detachListeners = new ArrayList<DetachListener>();
    /**
     * Public for tests; not in Phidget21.
     */
    public final List<SpatialDataListener> spatialDataListeners = new ArrayList<SpatialDataListener>();

    public SpatialPhidget() throws PhidgetException {
    }

    public void addAttachListener(AttachListener listener) {
        attachListeners.add(listener);
    }

    public void addDetachListener(DetachListener listener) {
        detachListeners.add(listener);
    }

    public void addSpatialDataListener(SpatialDataListener listener) {
        spatialDataListeners.add(listener);
    }

    public void removeSpatialDataListener(SpatialDataListener listener) {
        spatialDataListeners.remove(listener);
    }

    public void openAny() throws PhidgetException {
    }

    /** Shortest data period in milliseconds. */
    public int getDataRateMax() throws PhidgetException {
        return 1;
    }

    /**
     * Ignored; Phidget21 sets the data period.
     */
    public void setDataRate(int milliseconds) throws PhidgetException {
    }
}
