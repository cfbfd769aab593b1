/*
 * Wraps SyncTask so a scheduler can run its retrying sync; an interrupt during its sleeps is only
 * logged and ends that run.
 */
package com.zalrazo.quakey.service.time;

import android.util.Log;

class SyncRunnable implements Runnable {
    final SyncTask parent;

    SyncRunnable(SyncTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            parent.syncWithRetries();
        } catch (InterruptedException e) {
            Log.d("TimeAdjustment", "Error: " + e);
            e.printStackTrace();
        }
    }
}
