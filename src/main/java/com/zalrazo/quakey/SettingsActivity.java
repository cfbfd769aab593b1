/*
 * Builds the preference screen from XML. Extra preference sets and change listeners are added only
 * on devices whose build manufacturer and model pass AppState's hardware check. It also offers
 * Geocoder helpers that turn coordinates into a one-line address and an address string into a
 * GeoPoint, giving an empty string or null when the lookup fails.
 */
package com.zalrazo.quakey;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {

    /**
     * Asks for at most one reverse-geocode result. Returns "" when no geocoder is present, nothing
     * is found or an IOException occurs; otherwise the parts are joined with ", ", and a missing
     * part shows as "null".
     */
    final String getAddressFromLocation(double latitude, double longitude) {
        boolean present = false;
        String result = "";

        Geocoder gcd = new Geocoder(this);
        if (Geocoder.isPresent()) {
            try {
                List<Address> addrList = gcd.getFromLocation(latitude, longitude, 1);
                present = addrList != null;
                present = present && addrList.size() > 0;
                if (present) {
                    Address address = addrList.get(0);
                    result = address.getAddressLine(0) + ", " + address.getLocality() +
                            ", " + address.getAdminArea() + ", " + address.getCountryName();
                }
            } catch (IOException e) {
                Log.d("eqalert", "address from location exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
        Log.d("eqalert", "got address from location:" + result);

        return result;
    }

    public GeoPoint getLocationFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(this);
        List<Address> address;
        GeoPoint point = null;

        try {
            // Asks for up to five matches and uses only the first; an empty list throws on get(0),
            // is caught, and gives null like any other failure.
            address = coder.getFromLocationName(strAddress, 5);
            if (address != null) {
                Address location = address.get(0);
                point = new GeoPoint(this, location.getLatitude(), location.getLongitude());
            }
        } catch (Exception e) {
            point = null;
            e.printStackTrace();
        }

        return point;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref);

        Preference batterySaveFlag = findPreference("battery_save_flag");
        batterySaveFlag.setOnPreferenceChangeListener(new PowerPreferenceListener(this));

        if (AppState.isLandvoHardware()) {
            addPreferencesFromResource(R.xml.pref_landvo);
            EditTextPreference addressEdit = (EditTextPreference) findPreference("address");
            addressEdit.setOnPreferenceChangeListener(new LocationPreferenceListener(this, addressEdit));
        }

        // Same condition as isLandvoHardware, so this block runs together with the one above and
        // sets its "address" listener after the earlier one.
        if (AppState.isLandvoDevice(this)) {
            addPreferencesFromResource(R.xml.pref_admin);
            EditTextPreference addressEdit = (EditTextPreference) findPreference("address");
            addressEdit.setOnPreferenceChangeListener(new AltLocationPreferenceListener(this, addressEdit));

            // "graph_flag" is the key AppState.isGraphEnabled reads.
            Preference graphFlagPref = findPreference("graph_flag");
            graphFlagPref.setOnPreferenceChangeListener(new GraphVisibilityListener(this));

            Preference lowPassFlagPref = findPreference("lowpass_filter_flag");
            lowPassFlagPref.setOnPreferenceChangeListener(new DelayedUpdateListener(this));

            Preference highpassFlagPref = findPreference("highpass_filter_flag");
            highpassFlagPref.setOnPreferenceChangeListener(new DelayedRefreshListener(this));

            // "threshold_value" is the key AppState.getThreshold reads.
            Preference valuePref = findPreference("threshold_value");
            valuePref.setOnPreferenceChangeListener(new RangeListener(this));
        }
    }
}
