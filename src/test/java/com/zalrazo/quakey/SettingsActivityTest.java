/*
 * Robolectric tests of the settings screen. They check which preferences appear on plain hardware
 * and on a LANDVO L800, and how changed values reach the stored preferences, AppState, the
 * LocationTracker and the main screen. Changes go through each preference's change listener, as a
 * user edit would. FixedGeocoder replaces the geocoder, so address lookups return the addresses a
 * test chooses.
 */
package com.zalrazo.quakey;

import static com.zalrazo.quakey.QuakeViewerTest.idle;
import static com.zalrazo.quakey.QuakeViewerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;
import com.zalrazo.quakey.service.BroadcastSender;
import com.zalrazo.quakey.service.location.LocationTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FixedGeocoder.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default preferences that the settings screen writes and the app reads.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** What the preference does with a value the user enters. */
    private static boolean change(Preference preference, Object value) {
        // Calling the listener directly skips the preference's own saving, so anything the asserts
        // find stored was written by the listener. The return value tells whether the value was
        // accepted.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private SettingsActivity startOnLandvo() {
        // Robolectric's build shadow makes the activity see this manufacturer and model, and these
        // decide whether the extra settings appear.
        ShadowBuild.setManufacturer("LANDVO");
        ShadowBuild.setModel("L800");
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void onlyLandvoHardwareGetsAddressGraphFilterAndThresholdSettings() {
        // Built before startOnLandvo changes the build values, so it shows only the plain set.
        SettingsActivity plain = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(plain.findPreference("battery_save_flag"));
        assertNull(plain.findPreference("address"));
        assertNull(plain.findPreference("threshold_value"));

        SettingsActivity landvo = startOnLandvo();
        ArrayList<String> shown = new ArrayList<String>();
        // Collects the keys of the screen's direct children only.
        for (int i = 0; i < landvo.getPreferenceScreen().getPreferenceCount(); i++) {
            shown.add(landvo.getPreferenceScreen().getPreference(i).getKey());
        }
        for (String key : new String[]{"battery_save_flag", "address", "latitude", "longitude", "graph_flag",
                "lowpass_filter_flag", "highpass_filter_flag", "threshold_value"}) {
            // A count of exactly 1 catches both a missing setting and one added twice. The key is
            // the failure message.
            assertEquals(key, 1, Collections.frequency(shown, key));
        }
    }

    @Test
    public void addressIsGeocodedIntoStoredCoordinatesAndTheTracker() {
        Address found = new Address(Locale.US);
        found.setLatitude(47.5);
        found.setLongitude(8.25);
        found.setAddressLine(0, "1 Quake Road");
        found.setLocality("Zurich");
        found.setAdminArea("ZH");
        found.setCountryName("Switzerland");
        // From here every geocoder lookup returns this one address.
        FixedGeocoder.answer = Arrays.asList(found);
        // Made before the settings screen, so it is LocationTracker's latest instance, which the
        // address change is checked against.
        LocationTracker tracker = new LocationTracker(context);
        EditTextPreference address = (EditTextPreference) startOnLandvo().findPreference("address");

        // The typed text is only a query. The stored text becomes the geocoded address.
        assertTrue(change(address, "quake road"));
        // One second of idling lets any work the change posted to the main looper finish.
        idle(1);
        assertEquals("47.5", prefs.getString("latitude", null));
        assertEquals("8.25", prefs.getString("longitude", null));
        // The shown text joins the address line, locality, admin area and country with ", ".
        assertEquals("1 Quake Road, Zurich, ZH, Switzerland", address.getText());
        // Latitude 47.5 on the tracker shows the change reached the live tracker and not only the
        // preferences.
        assertEquals(47.5, tracker.getLatitude(), 0);

        FixedGeocoder.answer = new ArrayList<Address>();
        // With no result, both coordinates are stored as the string "-1.0".
        assertTrue(change(address, "nowhere"));
        assertEquals("-1.0", prefs.getString("latitude", null));
        assertEquals("-1.0", prefs.getString("longitude", null));
    }

    @Test
    public void storedAndNewThresholdReachDetectionAndANonNumberIsRefused() {
        AppState.init(true, context);
        // A stored threshold must show through AppState without the settings screen being opened.
        prefs.edit().putString("threshold_value", "4.2").commit();
        assertEquals(4.2, AppState.getThreshold(), 0);

        Preference threshold = startOnLandvo().findPreference("threshold_value");
        assertTrue(change(threshold, "5.5"));
        assertEquals(5.5, AppState.getThreshold(), 0);
        // A non-numeric entry is refused and leaves the threshold at the last accepted value, 5.5.
        assertFalse(change(threshold, "five"));
        assertEquals(5.5, AppState.getThreshold(), 0);
    }

    @Test
    public void batterySaveAndGraphVisibilityReachAppStateAndTheMainScreen() {
        // A sticky battery intent without extras is stored before anything registers for battery
        // changes.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        AppState.init(true, context);
        SettingsActivity settings = startOnLandvo();
        // chosen before anything has read the battery state
        assertTrue(change(settings.findPreference("battery_save_flag"), true));
        // The listener switches AppState to battery save at once.
        assertTrue(AppState.isBatterySaveMode());

        // As in QuakeViewerTest, the drawer starts closed and idle(10) gets past any startup page
        // switch.
        prefs.edit().putBoolean("navigation_drawer_learned", true).commit();
        QuakeViewer viewer = Robolectric.buildActivity(QuakeViewer.class).setup().get();
        idle(10);
        // as the battery monitor does when the service starts
        new BroadcastSender(context, "update_power", "text", "").send();
        idle(0);
        // With battery save on, the power line shows [battery save mode] ahead of [sending data].
        assertEquals("Power:[battery save mode][sending data]", text(viewer, R.id.power_data));

        // No new update_power is sent here, so the setting change itself must refresh the power
        // line.
        assertTrue(change(settings.findPreference("battery_save_flag"), false));
        idle(0);
        assertFalse(AppState.isBatterySaveMode());
        assertEquals("Power:[sending data]", text(viewer, R.id.power_data));

        GraphView graph = (GraphView) viewer.findViewById(R.id.graph);
        // The graph has no series until graph_flag is turned on, and turning it on adds exactly
        // one.
        assertTrue(graph.getSeries().isEmpty());
        assertTrue(change(settings.findPreference("graph_flag"), true));
        idle(0);
        assertTrue(AppState.isGraphEnabled());
        assertEquals(1, graph.getSeries().size());
        // update_graph is sent straight through LocalBroadcastManager, and its magnitude 0.5 must
        // become the series' highest Y value.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_graph").putExtra("magnitude", 0.5));
        idle(0);
        assertEquals(0.5, ((Series) graph.getSeries().get(0)).getHighestValueY(), 0);
    }
}
