/*
 * Implemented by the host activity, which NavigationDrawerFragment casts in onAttach; it receives
 * the index of the chosen drawer row.
 */
package com.zalrazo.quakey;

public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}
