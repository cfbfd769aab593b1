package com.zalrazo.quakey;

import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;

class DelayedRefreshListener implements Preference.OnPreferenceChangeListener
{
    /**
     * The activity being managed
     */
    final SettingsActivity activity;

    /**
     * @param activity Activity being managed
     */
    DelayedRefreshListener(SettingsActivity activity) { this.activity = activity;  }

    /**
     * Reload the filter settings shortly after the change
     */
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The 200 ms delay lets the preference framework persist the new value first.
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedRefreshTask(this), 200);
        return true;
    }
}
