/*
 * Posted by QuakeViewer.onCreate on first run, 10 s later it selects drawer position 0, replacing
 * the first-run screen with the viewer.
 */
package com.zalrazo.quakey;

class DefaultFragmentRunnable implements Runnable {
    final QuakeViewer viewer;

    DefaultFragmentRunnable(QuakeViewer pviewer) {
        this.viewer = pviewer;
    }

    @Override
    public void run() {
        this.viewer.onNavigationDrawerItemSelected(0);
    }
}
