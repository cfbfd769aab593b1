package com.phidgets.usb;

import android.content.Context;

import com.phidgets.PhidgetException;

/**
 * Stand-in for the Phidget21 USB library's manager, which no registry serves: there is no USB bus.
 */
public class Manager {

    /**
     * Unlike Phidget21, which readies Android USB access, this never throws.
     */
    public static void Initialize(Context context) throws PhidgetException {
    }
}
