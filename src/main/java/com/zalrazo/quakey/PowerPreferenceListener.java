package com.zalrazo.quakey;

import android.preference.Preference;

import com.zalrazo.quakey.service.BroadcastSender;

/**
 * Listens for changes to the battery saving preference and notifies the service
 */
class PowerPreferenceListener implements Preference.OnPreferenceChangeListener
{
    /**
     * The activity being managed
     */
    final SettingsActivity activity;

    /**
     * @param activity Activity being managed
     */
    PowerPreferenceListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    /**
     * @param  preference The preference being changed
     * @param  newValue   The new value of the preference
     */
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The new value is assumed to be a Boolean, as a checkbox preference supplies; any other
        // type throws ClassCastException.
        AppState.setBatterySave((Boolean)newValue);

        // tell the service
        new BroadcastSender(activity.getApplicationContext(), "update_power", "text", "").send();
        return true;
    }
}
