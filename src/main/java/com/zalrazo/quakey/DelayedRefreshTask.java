/*
 * Runnable posted by the refresh listener. Each run reloads the filter settings through
 * LocationPrefs; the owner it holds is not read by run.
 */
package com.zalrazo.quakey;

import com.zalrazo.quakey.service.location.LocationPrefs;

class DelayedRefreshTask implements Runnable
{
    /**
     * Owner
     */
    final DelayedRefreshListener owner;

    /**
     * Constructor
     *
     * @param owner  Owning preference listener
     */
    DelayedRefreshTask(DelayedRefreshListener owner) {
        this.owner = owner;
    }

    /**
     * Refresh
     */
    public void run()
    {
        LocationPrefs.loadFilterSettings();
    }
}
