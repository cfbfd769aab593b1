/*
 * Tracks how many rabbit and acceleration events arrive between checks and, once started, runs
 * WatchdogBeatRunnable every 120 seconds, with the first run 120 seconds after start. Counters and
 * seven-slot histories are static, so every instance shares them; the runnable reads, shifts and
 * resets them.
 */
package com.zalrazo.quakey.service.monitoring;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Watchdog {
    private ScheduledFuture task;
    private ScheduledExecutorService executor;
    Context context;

    private static Watchdog instance = null;

    // Counters
    static int rabbitCount = 0;
    static int accelerationCount = 0;

    // History
    static int[] rabbitHistory = new int[7];
    static int[] accelerationHistory = new int[7];

    public Watchdog(Context context) {

        // Pre-fills the histories to [0,0,1,1,1,1,1]; with no events after that, the sum stays
        // above zero until the seventh check.
        for (int i = 0; i < 5; i++) {
            shift(rabbitHistory, 1);
            shift(accelerationHistory, 1);
        }

        this.context = context;
    }

    /**
     * Totals all seven slots, covering the last seven checks.
     */
    int sum(int[] history) {
        int total = 0;
        for (int i = 0; i < 7; i++) {
            total += history[i];
        }
        return total;
    }

    /**
     * Returns null until getInstance has run.
     */
    public static Watchdog current() {
        return instance;
    }

    public static Watchdog getInstance(Context context) {
        if (instance == null) {
            instance = new Watchdog(context);
        }
        return instance;
    }

    /**
     * Drops a[0], moves the rest left and puts value last; [1,2,3,4,5,6,7] with 9 becomes
     * [2,3,4,5,6,7,9].
     */
    final void shift(int[] a, int value) {
        int last = 0;
        for (int current = 1; current < 7; ++current, ++last) {
            a[last] = a[current];
        }
        a[6] = value; // last element
    }

    /**
     * Returns bytes in use; -1 if the runtime query fails.
     */
    static long memoryUse() {
        long bytes = -1;
        try {
            Runtime runtime = Runtime.getRuntime();
            // Counts Java heap in use, not native memory.
            bytes = runtime.totalMemory() - runtime.freeMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("WatchdogBeatRunnable", "Sending memory use" + bytes);
        return bytes;
    }

    public void stop() {
        task.cancel(true);
        executor.shutdown();
    }

    public void start() {
        executor = Executors.newSingleThreadScheduledExecutor();
        task = executor.scheduleAtFixedRate(new WatchdogBeatRunnable(this), 120, 120, TimeUnit.SECONDS);
    }

    public void incrementRabbitCount() {
        rabbitCount++;
    }
    public void incrementAccelerationCount() {
        accelerationCount++;
    }

}
