package com.zalrazo.quakey;

import com.zalrazo.quakey.service.location.LocationPrefs;

/**
 * Reloads the filter settings
 */
class DelayedUpdateTask implements Runnable
{
    /**
     * Owner
     */
    final DelayedUpdateListener owner;

    /**
     * Constructor
     *
     * @param owner  Owning preference listener
     */
    DelayedUpdateTask(DelayedUpdateListener owner) {
        this.owner = owner;
    }

    /**
     * Reload
     */
    public void run()
    {
        // Reads the stored preferences, so it must run after the change has been saved.
        LocationPrefs.loadFilterSettings();
    }
}
