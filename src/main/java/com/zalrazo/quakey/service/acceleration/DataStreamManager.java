/*
 * Base for sample sources. It holds the application context instead of the passed one, along with
 * the deque that subclasses hand to their listeners.
 */
package com.zalrazo.quakey.service.acceleration;

import android.content.Context;

import java.util.concurrent.LinkedBlockingDeque;

public abstract class DataStreamManager {

    private final Context appContext;
    protected final LinkedBlockingDeque queue;

    public DataStreamManager(Context context,
                             LinkedBlockingDeque queue) {
        this.appContext = context.getApplicationContext();
        this.queue = queue;
    }

    public Context getContext(){
        return this.appContext;
    }

}
