/*
 * Holds a latitude and longitude pair together with the SettingsActivity that created it; returned
 * by getLocationFromAddress.
 */
package com.zalrazo.quakey;

class GeoPoint {
    final SettingsActivity activity;
    public double latitude;
    public double longitude;

    public GeoPoint(SettingsActivity pactivity, double platitude, double plongitude) {
        activity = pactivity;
        latitude = platitude;
        longitude = plongitude;
    }
}
