package com.zalrazo.quakey.service.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Process-wide copy of the stored filter settings of the internal sensor.
 */
public class LocationPrefs {
    /**
     * Set only by the constructor; loadFilterSettings has no context to read from before that.
     */
    private static Context appContext;
    /**
     * Static so the sensor listener can check them on every reading without a preferences lookup.
     */
    private static boolean lowPassFilterOn = false;
    private static boolean highPassFilterOn = false;

    public LocationPrefs(Context context) {
        appContext = context.getApplicationContext();
        // Every construction replaces the shared context and reloads both flags.
        loadFilterSettings();
    }

    /**
     * Reads the filter flags again; must follow the first construction, which supplies the context.
     */
    public static void loadFilterSettings() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        lowPassFilterOn = pref.getBoolean("lowpass_filter_flag", false);
        highPassFilterOn = pref.getBoolean("highpass_filter_flag", false);
    }

    public static boolean isLowPassFilterOn() {
        return lowPassFilterOn;
    }

    public static boolean isHighPassFilterOn() {
        return highPassFilterOn;
    }
}
