package com.phidgets.event;

import com.phidgets.SpatialPhidget;

/**
 * Stand-in for the Phidget21 USB library's detach event, which no registry serves.
 */
public class DetachEvent {
    private final SpatialPhidget source;

    public DetachEvent(SpatialPhidget source) {
        this.source = source;
    }

    public SpatialPhidget getSource() {
        return source;
    }
}
