package com.phidgets;

/**
 * Stand-in for one reading of the Phidget21 USB library: acceleration in g, per axis.
 */
public class SpatialEventData {
    private final double[] acceleration;

    public SpatialEventData(double[] acceleration) {
        this.acceleration = acceleration;
    }

    public double[] getAcceleration() {
        return acceleration;
    }
}
