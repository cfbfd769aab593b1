/*
 * Extends the drawer toggle so that opening or closing the drawer rebuilds the action-bar menu,
 * and the first open records in preferences that the user has seen the drawer. Each step is
 * skipped while the fragment is not added, because getActivity would then return null.
 */
package com.zalrazo.quakey;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
    final NavigationDrawerFragment fragment;

    DrawerToggle(
            NavigationDrawerFragment pFragment,
            Activity activity,
            DrawerLayout drawerLayout,
            int drawerImageRes,
            int openDescRes,
            int closeDescRes) {

        super(activity, drawerLayout, drawerImageRes, openDescRes, closeDescRes);
        this.fragment = pFragment;
    }

    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (this.fragment.isAdded()) {
            this.fragment.getActivity().supportInvalidateOptionsMenu();
        }
    }

    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        if (fragment.isAdded()) {
            // Writes only on the first open; the saved flag stops setUp from opening the drawer by
            // itself on later starts.
            if (!this.fragment.userLearnedDrawer) {
                this.fragment.userLearnedDrawer = true;
                PreferenceManager
                        .getDefaultSharedPreferences(this.fragment.getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
            }

            this.fragment.getActivity().supportInvalidateOptionsMenu();
        }
    }
}
