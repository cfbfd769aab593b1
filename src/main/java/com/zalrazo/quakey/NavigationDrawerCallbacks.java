package com.zalrazo.quakey;

/**
 * Must be implemented by any activity that hosts NavigationDrawerFragment.
 */
public abstract interface NavigationDrawerCallbacks {
    public abstract void onNavigationDrawerItemSelected(int position);
}
