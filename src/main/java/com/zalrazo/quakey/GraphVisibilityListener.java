package com.zalrazo.quakey;

import android.preference.Preference;

import com.zalrazo.quakey.service.BroadcastSender;

/**
 * Listens for changes to the graph visibility
 */
class GraphVisibilityListener implements Preference.OnPreferenceChangeListener
{
    /**
     * The activity being managed
     */
    final SettingsActivity activity;

    /**
     * @param activity Activity being managed
     */
    GraphVisibilityListener(SettingsActivity activity) { this.activity = activity;  }

    /**
     * Change graph visibility
     */
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // A non-Boolean value throws ClassCastException before the service is told.
        AppState.setGraphEnabled((Boolean)newValue);

        // tell the service
        new BroadcastSender(activity.getApplicationContext(), "update_graph_visibility", "text", "").send();
        // Returning true lets the framework store the new value.
        return true;
    }
}
