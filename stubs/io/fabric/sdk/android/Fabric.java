package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric crash-report service, which no registry serves: starting it does nothing.
 */
public class Fabric {

    /**
     * Kits are ignored here; Fabric would start each one.
     */
    public static void with(Context context, Object... kits) {
    }
}
