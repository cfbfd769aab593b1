package com.phidgets.event;

/**
 * Stand-in for the Phidget21 USB library's attach listener, which no registry serves.
 */
public interface AttachListener {
    void attached(AttachEvent event);
}
