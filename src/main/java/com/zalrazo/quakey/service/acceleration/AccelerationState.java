/*
 * Holds acceleration status in package-visible static fields shared across the process, with
 * static setters for magnitude, median, stale and active. The reading and baseline arrays start as
 * three zeros, one per axis.
 */
package com.zalrazo.quakey.service.acceleration;

public class AccelerationState {

    static AccelerationState instance = null;
    static double[] lastReading = new double[]{0, 0, 0};
    static double[] baseline = new double[]{0, 0, 0};
    static double magnitude = 0;
    static double median = 0;
    static boolean stale = false;
    static boolean active = false;

    public static void setMagnitude(double m) {
        magnitude = m;
    }

    public static void setActive(boolean active){
        AccelerationState.active = active;
    }

    public static void setMedian(double m){
        median = m;
    }

    public static void setStale(boolean stale){
        AccelerationState.stale = stale;
    }
}
