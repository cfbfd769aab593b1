/*
 * Process-wide singleton that, once started, runs HeartBeatRunnable on its own scheduled thread to
 * build status messages and puts each on the shared deque, tagged for the "heartbeats"
 * destination. The runnable reads context, location and magnitude statistics from this object's
 * fields. start must be called before stop, since stop uses the executor and future that start
 * creates.
 */
package com.zalrazo.quakey.service.monitoring;

import android.content.Context;
import android.util.Log;

import com.zalrazo.quakey.service.acceleration.RunningStatistics;
import com.zalrazo.quakey.service.location.LocationTracker;
import com.zalrazo.quakey.service.rabbitmq.RabbitMessage;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HeartBeat {

    private static HeartBeat instance = null;
    private LinkedBlockingDeque queue;
    Context context;
    final LocationTracker location;
    final RunningStatistics magnitudeStats;
    private ScheduledFuture future;
    private ScheduledExecutorService executor;

    private HeartBeat(LinkedBlockingDeque queue, Context context, LocationTracker location, RunningStatistics magnitudeStats) {
        this.queue = queue;
        this.context = context;
        this.location = location;
        this.magnitudeStats = magnitudeStats;
    }

    /**
     * Arguments are used only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static HeartBeat getInstance(LinkedBlockingDeque rabbitQueue, Context context, LocationTracker location, RunningStatistics stats) {
        if (instance == null) {
            instance = new HeartBeat(rabbitQueue, context, location, stats);
        }
        return instance;
    }

    /**
     * putLast waits if the deque is full; an interrupt is logged and rethrown to the runnable.
     */
    final void enqueue(String msg) throws InterruptedException {
        try {
            queue.putLast(new RabbitMessage("heartbeats", msg));
        } catch (InterruptedException e) {
            Log.d("HeartBeat", "[qE] Issue with queuing");
            e.printStackTrace();
            throw e;
        }
    }

    public void stop() {
        // Cancelling with true interrupts a beat in progress, which may be blocked in enqueue.
        future.cancel(true);
        executor.shutdown();
    }

    public void start() {
        // First beat one minute after start, then every five minutes; each call creates a new
        // executor, which stop shuts down.
        executor = Executors.newSingleThreadScheduledExecutor();
        future = executor.scheduleAtFixedRate(new HeartBeatRunnable(this), 1, 5, TimeUnit.MINUTES);
    }

}
