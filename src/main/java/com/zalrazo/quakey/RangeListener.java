package com.zalrazo.quakey;

import android.preference.Preference;

/**
 * Listens for changes to the threshold
 */
class RangeListener implements Preference.OnPreferenceChangeListener
{
    /**
     * The activity being managed
     */
    final SettingsActivity activity;

    /**
     * @param activity Activity being managed
     */
    RangeListener(SettingsActivity activity) { this.activity = activity;  }

    /**
     * Parse and store the new threshold
     */
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        try {
            AppState.setThreshold(Double.parseDouble((String) newValue));
        } catch (NumberFormatException e) {
            // Text that is not a number is refused, so the change is neither applied nor saved.
            return false;
        }
        return true;
    }
}
