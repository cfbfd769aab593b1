package com.phidgets.event;

/**
 * Stand-in for the Phidget21 USB library's data listener, which no registry serves.
 */
public interface SpatialDataListener {
    void data(SpatialDataEvent event);
}
