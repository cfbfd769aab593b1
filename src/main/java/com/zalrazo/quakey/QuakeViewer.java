/*
 * Hosts the drawer and the content frame. onCreate starts crash reporting, location preferences,
 * AppState and the repeating scan alarm, then wires up the drawer fragment. Drawer position 0 puts
 * the quake viewer in the frame and position 1 the about screen. The shown fragment reports its
 * section number through onSectionAttached, which picks the action-bar title. On the first
 * creation in a process the about screen is shown first, and a delayed runnable then switches to
 * the viewer.
 */
package com.zalrazo.quakey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.zalrazo.quakey.service.location.LocationPrefs;

import io.fabric.sdk.android.Fabric;

public class QuakeViewer extends ActionBarActivity implements NavigationDrawerCallbacks {

    private NavigationDrawerFragment drawerFragment;
    private CharSequence title;
    /**
     * Static application context, assigned in onCreate.
     */
    public static Context appContext;


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction;
        Log.d("quakey", "pos=" + position);
        // Each fragment gets its position plus one as its section number; positions other than 0
        // and 1 change nothing.
        switch (position) {
            case 0: {
                try {
                    transaction = manager.beginTransaction();
                    QuakeViewerFragment actor = QuakeViewerFragment.newInstance(1);
                    transaction.replace(R.id.flContent, actor, "QUAKE_VIEWER_FRAGMENT");
                    // commitAllowingStateLoss does not throw when the activity state was already
                    // saved, for example when the delayed first-run switch fires in the
                    // background.
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                }
                break;
            }
            case 1: {
                try {
                    transaction = manager.beginTransaction();
                    QuakeyAboutFragment actor = QuakeyAboutFragment.newInstance(2);
                    transaction.replace(R.id.flContent, actor, "QUAKEY_ABOUT_FRAGMENT");
                    transaction.commitAllowingStateLoss();

                    break;
                } catch (Exception e) {
                }
            }
        }
    }


    public void onSectionAttached(int number) {
        switch (number) {
            // Unknown section numbers keep the current title.
            default:
                return;
            case 1:
                this.title = getString(R.string.title_main_screen);
                return;
            case 2:
                this.title = getString(R.string.title_settings_screen);
                return;
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(0);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(this.title);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_quake_viewer);
        appContext = getApplicationContext();

        new LocationPrefs(appContext);
        // Must run before scheduleScanning and before any AppState getter, because the lazy
        // loaders use this context.
        AppState.init(true, appContext);
        AppState.scheduleScanning(appContext);

        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        title = getTitle();


        // The flag is per process, so this branch also runs after a process restart, not only
        // after install.
        boolean firstRunFlag = AppState.takeFirstRunFlag();
        if (firstRunFlag) {
            // make about us default drawer item
            drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
            onNavigationDrawerItemSelected(1);

            Handler handler = new Handler(Looper.getMainLooper());
            DefaultFragmentRunnable dfr = new DefaultFragmentRunnable(this);
            // After 10,000 ms the runnable selects position 0, replacing the about screen with the
            // viewer.
            handler.postDelayed(dfr, 10000);
        } else {
            drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
            // A recreated activity keeps the section that the drawer fragment restored.
            if (savedInstanceState == null)
                onNavigationDrawerItemSelected(0);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean bool;
        // While the drawer is open, the drawer fragment supplies the global menu instead.
        if (!this.drawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.quake_viewer, menu);
            // setIntent makes this item start SettingsActivity without any code in
            // onOptionsItemSelected.
            menu.add(0, Menu.FIRST, 0, "Preferences").setIntent(new Intent(this, SettingsActivity.class));
            restoreActionBar();
            bool = true;
        } else {
            bool = super.onCreateOptionsMenu(menu);
        }
        return bool;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
