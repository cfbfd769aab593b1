/*
 * Base for event sources that push samples into a shared deque kept in a protected field.
 */
package com.zalrazo.quakey.service.acceleration;

import java.util.concurrent.LinkedBlockingDeque;

public class DataQueueSource {

    protected LinkedBlockingDeque queue;

    public DataQueueSource(LinkedBlockingDeque queue){
        super();
        this.queue = queue;
    }
}
