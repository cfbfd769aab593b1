/*
 * Runs the navigation drawer. It inflates a two-row list, restores the selected row and whether
 * the user has opened the drawer before, and reports selections to the host through
 * NavigationDrawerCallbacks. The host must call setUp after creation to wire in the DrawerLayout
 * and the toggle. onCreate already selects the stored position, so the host gets a selection
 * callback while this fragment is being created.
 */
package com.zalrazo.quakey;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class NavigationDrawerFragment extends Fragment {
    private NavigationDrawerCallbacks callbacks;
    ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;
    /**
     * Row shown as checked and saved across recreation: 0 is the main screen, 1 the second entry.
     */
    private int currentPosition = 0;
    /**
     * True when restored from saved state; setUp then does not open the drawer automatically.
     */
    private boolean fromSavedState;
    /**
     * Stored under "navigation_drawer_learned" once the drawer has been opened; while false, setUp
     * opens the drawer on a fresh start.
     */
    boolean userLearnedDrawer;

    /**
     * Every step is null-guarded, because onCreate calls this before onCreateView and setUp have
     * created the list and layout; the callback still fires once attached.
     */
    final void selectItem(int val) {
        currentPosition = val;

        if (drawerListView != null) {
            drawerListView.setItemChecked(val, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(val);
        }
    }

    private void showGlobalActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(0);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {

        this.fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        this.drawerToggle = new DrawerToggle(this,
                getActivity(),
                this.drawerLayout,
                R.drawable.ic_drawer,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // Example: on the first launch the flag is false and there is no saved state, so the
        // drawer opens at once.
        if ((!this.userLearnedDrawer) && (!this.fromSavedState)) {
            this.drawerLayout.openDrawer(this.fragmentContainerView);
        }

        // Posted so syncState runs after the layout has restored its open or closed state.
        this.drawerLayout.post(new DrawerSyncRunnable(this));

        this.drawerLayout.setDrawerListener(this.drawerToggle);
    }


    public boolean isDrawerOpen() {

        // Returns false before setUp has supplied a layout.
        return (this.drawerLayout != null) && (this.drawerLayout.isDrawerOpen(this.fragmentContainerView));
    }

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            // onAttach runs before onCreate, so callbacks is already set when onCreate's
            // selectItem notifies the host.
            this.callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException cec) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.userLearnedDrawer = defaultSharedPreferences.getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            this.currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            this.fromSavedState = true;
        }

        selectItem(currentPosition);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (this.drawerLayout != null) {
            boolean isDrawerOpen = isDrawerOpen();
            // While the drawer is open, the global menu and the app-name title replace the
            // activity's own items; QuakeViewer skips its menu in that case.
            if (isDrawerOpen == true) {
                inflater.inflate(R.menu.global, menu);
                showGlobalActionBar();
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.drawerListView = ((ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false));
        this.drawerListView.setOnItemClickListener(new DrawerItemClickListener(this));

        // Row order defines the positions: 0 is the main screen title and 1 the settings-screen
        // title, matching the cases in QuakeViewer.onNavigationDrawerItemSelected.
        this.drawerListView.setAdapter(new ArrayAdapter(getActionBar().getThemedContext(), android.R.layout.simple_list_item_activated_1, android.R.id.text1, new String[]{getString(R.string.title_main_screen), getString(R.string.title_settings_screen)}));
        this.drawerListView.setItemChecked(this.currentPosition, true);
        return this.drawerListView;
    }

    public void onDetach() {
        super.onDetach();
        // Cleared so that a later selectItem does not call into the detached activity.
        this.callbacks = null;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button, opening or closing the drawer.
        if (this.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putInt("selected_navigation_drawer_position", this.currentPosition);
    }


}
