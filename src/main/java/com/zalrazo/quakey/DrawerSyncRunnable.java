/*
 * Posted by NavigationDrawerFragment.setUp, so syncState runs after the drawer layout has settled
 * and the toggle icon matches it.
 */
package com.zalrazo.quakey;

class DrawerSyncRunnable implements Runnable {
    final NavigationDrawerFragment fragment;

    DrawerSyncRunnable(NavigationDrawerFragment pFragment) {
        this.fragment = pFragment;
    }
    @Override
    public void run() {
        this.fragment.drawerToggle.syncState();
    }
}
