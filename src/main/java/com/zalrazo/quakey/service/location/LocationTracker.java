/*
 * Keeps the sensor's last known position. It starts from the latitude and longitude strings held
 * in the default preferences, then registers with each enabled provider and overwrites them with
 * every fix. Each fix is reverse-geocoded into a place name, and that name goes to a static field,
 * to AppState and out as an update_address broadcast. The constructor sets itself as the static
 * instance, so getInstance returns the tracker built last.
 */
package com.zalrazo.quakey.service.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalrazo.quakey.AppState;
import com.zalrazo.quakey.service.BroadcastSender;

import java.io.IOException;
import java.util.List;

/**
 * Location of the sensor: starts from the coordinates stored by the settings screen and follows
 * the fixes of every enabled provider.
 */
public class LocationTracker implements LocationListener {
    /**
     * Replaced by every constructor call, so it points only at the newest tracker.
     */
    private static LocationTracker instance = null;
    /**
     * Static so it can be read without an instance. It stays empty until the first fix names a
     * place.
     */
    private static String address = "";
    private final Context appContext;
    private double latitude;
    private double longitude;
    /**
     * Stays 0 until the first fix, since the stored coordinates carry no accuracy.
     */
    private float accuracy;
    private String locationName = "";

    public LocationTracker(Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        // A failed parse keeps that coordinate's previous value. For example, if latitude parses
        // to 47.5 and longitude fails, latitude is 47.5 and longitude stays 0.0. With nothing
        // stored, the "0" default gives 0.0.
        try {
            latitude = Double.parseDouble(pref.getString("latitude", "0"));
            longitude = Double.parseDouble(pref.getString("longitude", "0"));
        } catch (NumberFormatException e) {
            Log.d("LocationTracker", "stored location unreadable: " + e.getMessage());
        }

        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only the providers enabled now, so a provider switched on later
        // gets no request from this tracker.
        for (String provider : manager.getProviders(true)) {
            // Asks for a fix no more often than about once a minute (60000 ms) and after a move of
            // at least 10 metres.
            manager.requestLocationUpdates(provider, 60000, 10, this);
        }
        instance = this;
    }

    /**
     * The tracker made last, or null before the service has made one.
     */
    public static LocationTracker getInstance() {
        return instance;
    }

    public static String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getLocationName() {
        return locationName;
    }

    /**
     * Keeps the fix, names its place (empty where the geocoder finds none) and tells the screens.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        // Cleared first, so a failed or empty lookup never leaves the previous fix's name on the
        // new coordinates.
        locationName = "";
        try {
            // Asks for at most one result and blocks until the geocoder answers or throws.
            List<Address> addresses = new Geocoder(appContext).getFromLocation(latitude, longitude, 1);
            // A null result and an empty result both leave the name empty.
            if (addresses != null && addresses.size() > 0) {
                locationName = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            Log.d("LocationTracker", "place name lookup failed: " + e.getMessage());
        }
        // The static copy, AppState and the broadcast all get the same value, including the empty
        // string when no place was found.
        address = locationName;
        AppState.setAddress(locationName);
        new BroadcastSender(appContext, "update_address", "address", locationName).send();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
