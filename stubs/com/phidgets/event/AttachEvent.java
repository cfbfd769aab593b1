package com.phidgets.event;

import com.phidgets.SpatialPhidget;

/**
 * Stand-in for the Phidget21 USB library's attach event, which no registry serves.
 */
public class AttachEvent {
    private final SpatialPhidget source;

    public AttachEvent(SpatialPhidget source) {
        this.source = source;
    }

    public SpatialPhidget getSource() {
        return source;
    }
}
