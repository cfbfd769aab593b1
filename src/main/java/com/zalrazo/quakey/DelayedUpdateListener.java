package com.zalrazo.quakey;

import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;

/**
 * Defers reloading the filter settings so the new value is stored before it is read.
 */
class DelayedUpdateListener implements Preference.OnPreferenceChangeListener
{
    /**
     * The activity being managed
     */
    final SettingsActivity activity;

    /**
     * @param activity Activity being managed
     */
    DelayedUpdateListener(SettingsActivity activity) { this.activity = activity;  }

    /**
     * Reload the filter settings shortly after the change
     */
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The 200 ms delay lets the preference framework persist the new value first, since it
        // saves only after this returns true.
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedUpdateTask(this), 200);
        return true;
    }
}
