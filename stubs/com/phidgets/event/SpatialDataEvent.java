package com.phidgets.event;

import com.phidgets.SpatialEventData;

/**
 * Stand-in for the Phidget21 USB library's data event, which no registry serves.
 */
public class SpatialDataEvent {
    private final SpatialEventData[] data;

    public SpatialDataEvent(SpatialEventData[] data) {
        this.data = data;
    }

    public SpatialEventData[] getData() {
        return data;
    }
}
