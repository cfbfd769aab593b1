/*
 * Robolectric shadow for Geocoder. Every lookup, by name or by coordinates, returns the static
 * answer list whatever the arguments or maxResults. isPresent always reports a geocoder.
 */
package com.zalrazo.quakey;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's geocoding service for the tests: every Geocoder answers with the addresses set here.
 */
@Implements(Geocoder.class)
public class FixedGeocoder {
    /**
     * Static and shared by every Geocoder, so it holds whatever the last test assigned.
     */
    public static List<Address> answer = new ArrayList<Address>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        return answer;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return answer;
    }
}
