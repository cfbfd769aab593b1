package com.phidgets;

/**
 * Stand-in for the Phidget21 USB library's error, which no registry serves.
 */
public class PhidgetException extends Exception {
}
