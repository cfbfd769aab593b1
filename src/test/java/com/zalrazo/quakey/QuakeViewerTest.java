/*
 * Robolectric tests of the main activity. They cover the timed first-run page, drawer navigation
 * across a re-creation, the main screen's labels and their updates from BroadcastSender messages,
 * and the options menu's settings entry. Time moves with the main looper's idleFor, so delayed
 * posts run without real waiting. SettingsActivityTest reuses the static helpers idle and text.
 */
package com.zalrazo.quakey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.zalrazo.quakey.service.BroadcastSender;
import com.zalrazo.quakey.service.identity.UniqueId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuakeViewerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs every main-looper task that comes due within the given seconds and moves the looper
     * clock forward. idle(0) runs only what is already due.
     */
    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static Fragment page(QuakeViewer viewer) {
        // The fragment now in the flContent container, which is the page being shown.
        return viewer.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    static String text(QuakeViewer viewer, int id) {
        // Throws if the id names no view or a view that is not a TextView.
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    /** A user who has opened the drawer before: it starts closed, so the section's title shows. */
    private ActivityController<QuakeViewer> startWithDrawerLearned() {
        // commit() writes synchronously, so the flag is stored before the activity reads it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("navigation_drawer_learned", true).commit();
        ActivityController<QuakeViewer> viewer = Robolectric.buildActivity(QuakeViewer.class).setup();
        // Ten seconds lets any timed startup page switch, such as the first-run about page, finish
        // before the test looks.
        idle(10);
        return viewer;
    }

    @Test
    public void firstRunShowsAboutPageForTenSecondsAndLaterStartsShowMainScreen() {
        // Sets AppState's static first-run flag by reflection, so the activity takes its first-run
        // path.
        ReflectionHelpers.setStaticField(AppState.class, "firstRun", true);
        QuakeViewer viewer = Robolectric.buildActivity(QuakeViewer.class).setup().get();
        assertNotNull(viewer.findViewById(R.id.drawer_layout));
        assertNotNull(viewer.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer));
        assertTrue(page(viewer) instanceof QuakeyAboutFragment);
        // After 9 seconds the about page is still up, and one more second brings the main page, so
        // the switch falls between 9 and 10 seconds.
        idle(9);
        assertTrue(page(viewer) instanceof QuakeyAboutFragment);
        idle(1);
        assertTrue(page(viewer) instanceof QuakeViewerFragment);

        // A second launch after the first run must open straight on the main page, with no
        // ten-second wait.
        QuakeViewer later = Robolectric.buildActivity(QuakeViewer.class).setup().get();
        idle(0);
        assertTrue(page(later) instanceof QuakeViewerFragment);
    }

    private static void select(QuakeViewer viewer, int position) {
        // Clicks the entry at the position without a row view, using the position as the id too.
        drawer(viewer).performItemClick(null, position, position);
        idle(0);
        // The menu is rebuilt and the looper idled again, so the title matches the chosen section
        // before the asserts read it.
        viewer.invalidateOptionsMenu();
        idle(0);
    }

    private static ListView drawer(QuakeViewer viewer) {
        // Relies on the drawer fragment's root being a ViewGroup whose first child is the entry
        // list.
        return (ListView) ((ViewGroup) viewer.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).getChildAt(0);
    }

    @Test
    public void drawerEntriesSwitchPageAndTitle() {
        ActivityController<QuakeViewer> controller = startWithDrawerLearned();
        QuakeViewer viewer = controller.get();

        // Entry 1 opens the about page and entry 0 opens the main screen, as the asserts below
        // show.
        select(viewer, 1);
        assertTrue(page(viewer) instanceof QuakeyAboutFragment);
        assertEquals("About", viewer.getActionBar().getTitle());

        // a rotation keeps the chosen section
        QuakeViewer rotated = controller.recreate().get();
        idle(0);
        assertTrue(page(rotated) instanceof QuakeyAboutFragment);
        // The checked row must survive the re-creation too, so the drawer and the page agree.
        assertEquals(1, drawer(rotated).getCheckedItemPosition());

        select(rotated, 0);
        assertTrue(page(rotated) instanceof QuakeViewerFragment);
        assertEquals("Main screen", rotated.getActionBar().getTitle());
    }

    @Test
    public void mainScreenShowsIdentityAndTheStatusLinesOfTheBroadcasts() {
        // A com.google account must exist before the activity is built for the E-mail label to
        // show it.
        shadowOf(AccountManager.get(context)).addAccount(new Account("owner@example.com", "com.google"));
        QuakeViewer viewer = startWithDrawerLearned().get();
        assertEquals("Version: 1.0", text(viewer, R.id.versionLabel));
        assertEquals("Device ID:" + UniqueId.getId(context), text(viewer, R.id.tvDeviceID));
        assertEquals("E-mail:owner@example.com", text(viewer, R.id.tvEmail));
        // These are the start texts, before any broadcast arrives.
        assertEquals("Waiting for time lock...", text(viewer, R.id.time_data));
        assertEquals("No server contact so far", text(viewer, R.id.last_server_comm));
        assertEquals("Using internal sensor", text(viewer, R.id.phidget_status));

        // A sticky broadcast stays stored, so a receiver that registers later for battery changes
        // still gets it.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        new BroadcastSender(context, "update_address", "address", "1 Quake Road").send();
        new BroadcastSender(context, "update_time_adjustment", "time", "Time Delta: 3 with sttddev: 1").send();
        new BroadcastSender(context, "update_acceleration_summary_data", "text", "Avg: 10 Stdev: 1").send();
        new BroadcastSender(context, "update_memory", "text", "20480").send();
        // update_power carries no text. The power line is built from app state, and here it shows
        // only the sending-data mark.
        new BroadcastSender(context, "update_power", "text", "").send();
        idle(0);
        assertEquals("1 Quake Road", text(viewer, R.id.location_data));
        assertEquals("Time Delta: 3 with sttddev: 1", text(viewer, R.id.time_data));
        assertEquals("Avg: 10 Stdev: 1", text(viewer, R.id.accel_data));
        // The memory value arrives as a bare number, and the screen adds the label and the K
        // suffix.
        assertEquals("Memory in use:20480 K", text(viewer, R.id.memory_data));
        assertEquals("Power:[sending data]", text(viewer, R.id.power_data));
    }

    @Test
    public void preferencesEntryOfTheOptionsMenuOpensSettings() {
        QuakeViewer viewer = startWithDrawerLearned().get();
        // MenuBuilder is a concrete Menu the activity can fill outside the action bar.
        Menu menu = new MenuBuilder(viewer);
        assertTrue(viewer.onCreateOptionsMenu(menu));
        // Menu.FIRST is the id of the preferences entry. Performing it must report handled and
        // start SettingsActivity.
        assertTrue(menu.performIdentifierAction(Menu.FIRST, 0));
        assertEquals(SettingsActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }
}
