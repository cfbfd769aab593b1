/*
 * Turns an address typed into the location text preference into coordinates and passes them on
 * through the app. The settings activity geocodes the text, and a fixed point stands in when there
 * is no match. Both coordinates are committed as strings. The preference text is replaced 200 ms
 * later by the address derived back from the stored point, and the location tracker, when present,
 * receives the point as a fix.
 */
package com.zalrazo.quakey;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.util.Log;

import com.zalrazo.quakey.service.location.LocationTracker;

/**
 * Listener tied to one EditTextPreference, whose text the delayed updater overwrites.
 */
class LocationPreferenceListener implements Preference.OnPreferenceChangeListener
{
    /**
     * The activity being managed
     */
    final SettingsActivity activity;

    /**
     * The preference being managed
     */
    final EditTextPreference preference;

    /**
     * @param activity Activity being managed
     */
    LocationPreferenceListener(SettingsActivity activity, EditTextPreference preference)
    {
        this.activity = activity;
        this.preference = preference;
    }

    /**
     * Location fix change; update summary
     *
     * @param preference Preference whose value has changed
     * @param value      New value
     */
    public boolean onPreferenceChange(Preference preference, Object value)
    {
        Log.d("eqalert", (String) value);

        GeoPoint point = null;

        if (value != null)
        {
            // May return null, which falls through to the fixed point below.
            point = activity.getLocationFromAddress((String) value);
        }
        if (point == null)
        {
            // Without text or a geocoding match, (-1.0, -1.0) is stored so the writes and the
            // tracker call still have values.
            point = new GeoPoint(activity, -1.0, -1.0);
        }
        Preference latPref = activity.findPreference("latitude");
        Preference lonPref = activity.findPreference("longitude");
        // Each key is committed right away through its own preference's editor, before the tracker
        // sees the new fix.
        SharedPreferences.Editor editor = latPref.getEditor();
        editor.putString("latitude", String.valueOf(point.latitude));
        editor.commit();
        editor = lonPref.getEditor();
        editor.putString("longitude", String.valueOf(point.longitude));
        editor.commit();

        String address = activity.getAddressFromLocation(point.latitude, point.longitude);
        // The text is set on the main thread after 200 ms. The preference saves the raw typed
        // value only after this method returns true, and an immediate setText here would be
        // overwritten by it.
        new Handler(Looper.getMainLooper()).postDelayed(new LocationTextUpdater(this, address), 200);

        Location loc = new Location("");
        loc.setLatitude(point.latitude);
        loc.setLongitude(point.longitude);
        // When there is no tracker instance, the coordinates are only saved to preferences.
        if(LocationTracker.getInstance()!=null)
        {
            LocationTracker.getInstance().onLocationChanged(loc);
        }

        Log.d("eqalert", "ADRESS FROM=" + value);
        Log.d("eqalert", "Lat=" + point.latitude + ",Lon=" + point.longitude);

        // True lets the preference accept and save the typed value.
        return true;
    }
}
