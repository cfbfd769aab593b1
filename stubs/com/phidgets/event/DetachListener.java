package com.phidgets.event;

/**
 * Stand-in for the Phidget21 USB library's detach listener, which no registry serves.
 */
public interface DetachListener {
    void detached(DetachEvent event);
}
