/*
 * Tests LocationTracker and BatteryMonitor through Robolectric shadows. The FixedGeocoder shadow
 * answers address lookups with a preset list, so a simulated fix resolves to a known address. The
 * first test covers the tracker's starting position from preferences, its update on a GPS fix and
 * the update_address broadcast. The second covers battery figures read from a sticky broadcast,
 * charging-state changes and the end of updates after unregister.
 */
package com.zalrazo.quakey.service.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.zalrazo.quakey.AppState;
import com.zalrazo.quakey.FixedGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FixedGeocoder.class)
public class LocationTrackerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects each local broadcast whose action was passed to listen, in order of arrival.
     */
    private final List<Intent> received = new ArrayList<Intent>();

    private void listen(String action) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
    }

    @Test
    public void trackerStartsAtTheStoredPlaceAndAnnouncesTheNamedPlaceOfEachFix() {
        // Coordinates are stored as strings. The tracker is expected to read them when it is
        // constructed, as the assertions right after construction show.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("latitude", "46.9").putString("longitude", "7.4").commit();
        Address place = new Address(Locale.US);
        place.setAddressLine(0, "1 Quake Road");
        // This is the address that the fix below resolves to.
        FixedGeocoder.answer = Arrays.asList(place);
        listen("update_address");

        LocationTracker tracker = new LocationTracker(context);
        assertEquals(46.9, tracker.getLatitude(), 0);
        assertEquals(7.4, tracker.getLongitude(), 0);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.5);
        fix.setLongitude(8.25);
        fix.setAccuracy(12);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper delivers the location callback and the local broadcast it causes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(47.5, tracker.getLatitude(), 0);
        assertEquals(12, tracker.getAccuracy(), 0);
        assertEquals("1 Quake Road", LocationTracker.getAddress());
        assertEquals("1 Quake Road", received.get(received.size() - 1).getStringExtra("address"));
    }

    @Test
    public void batteryChangesReachTheHeartbeatFiguresAndTheChargingState() {
        AppState.init(true, context);
        listen("update_power");
        // The broadcast is sticky and is sent before the monitor exists, so the monitor receives
        // it when it registers. Level 40 of scale 200 gives 20 percent.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900).putExtra(BatteryManager.EXTRA_TEMPERATURE, 251)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        BatteryMonitor monitor = new BatteryMonitor(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, BatteryMonitor.getBatteryLevel());
        assertEquals(3900, BatteryMonitor.getVoltage());
        assertEquals(251, BatteryMonitor.getTemperature());
        assertTrue(AppState.isCharging());
        // Exactly one update_power broadcast follows from the sticky intent.
        assertEquals(1, received.size());

        // This intent carries only a status, so only the charging state is checked.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.isCharging());
        assertEquals(BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryMonitor.getChargingStatus());

        // After unregister, the FULL status is not delivered, and charging stays false from the
        // previous broadcast.
        monitor.unregister();
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.isCharging());
    }
}
