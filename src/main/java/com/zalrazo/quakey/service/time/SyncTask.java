/*
 * Keeps a process-wide estimate of the offset between the NTP pool clock and the device clock in
 * static volatile fields that any thread may read. The constructor starts the thread, whose run
 * only schedules SyncRunnable every five minutes and then returns; each run calls syncWithRetries,
 * which repeats averageDelta up to three times. averageDelta probes the server, averages five
 * getNTPDelta samples, stores the mean and rounded deviation, and broadcasts the status text.
 */
package com.zalrazo.quakey.service.time;

import android.content.Context;
import android.util.Log;

import com.zalrazo.quakey.service.BroadcastSender;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SyncTask extends Thread {

    /**
     * Network time minus device time in milliseconds; 0 until the first average completes.
     */
    private static volatile long timeDelta = 0;
    private static volatile int stdDeviation;
    private static volatile long lastUpdate = -1;
    private final Context appContext;

    private static volatile String status = "Waiting for time lock...";
    NtpClient ntpClient = new NtpClient();


    public SyncTask(Context context) {
        this.appContext = context.getApplicationContext();
        // Starts the thread here, so calling start again would throw IllegalThreadStateException.
        start();
    }

    public static final long getTimeDelta() {
        return timeDelta;
    }

    public static final int getStdDeviation() {
        return stdDeviation;
    }

    public static String getStatus() {
        return status;
    }

    public static long getLastUpdate() {
        return lastUpdate;
    }


    /**
     * Positive when the network clock is ahead of the device clock; throws when the request fails.
     * Each call may block up to 30 seconds.
     */
    long getNTPDelta() {
        if (ntpClient.requestTime("pool.ntp.org", 30_000)) {
            return ntpClient.getNetworkTime() - Calendar.getInstance().getTimeInMillis();
        } else {
            throw new IllegalStateException("No answer from the time server");
        }
    }

    /**
     * Collects several time delta samples and averages them.
     * Returns the variance of the samples, or 0 if the server could not be reached.
     */
    double averageDelta() throws InterruptedException {
        double sttdev = 0;
        int i;
        String output = "";
        Log.d("TimeAdjustment", "Trying for NTP");
        boolean connected = ntpClient.requestTime("pool.ntp.org", 30_000);

        if (connected) {
            Log.d("TimeAdjustment", "Getting Delta");

            final int SAMPLES = 5;

            long[] deltas = new long[SAMPLES];
            long sum = 0;
            i = 0;
            // a failed sample is retried at the same index
            while (i < SAMPLES) {
                try {
                    deltas[i] = getNTPDelta();
                    sum += deltas[i];
                    i++;
                } catch (Throwable t) {
                    Log.e("TimeAdjustment", "Error trying to average time delta:" + t);
                } finally {
                    // Sleeping in finally spaces every attempt, failed or not, about half a second
                    // apart.
                    Thread.sleep(505);
                }
            }
            timeDelta = sum / SAMPLES;

            for (i = 0; i < SAMPLES; i++) {
                // Uses the truncated long mean: deltas 10,12,11,9,13 give mean 11 and variance
                // 10/5 = 2, so stdDeviation is 1.
                sttdev += (deltas[i] - timeDelta) * (deltas[i] - timeDelta);
                output += deltas[i] + ",";
            }

            sttdev /= SAMPLES;
            stdDeviation = (int) Math.round(Math.sqrt(sttdev));
            lastUpdate = Calendar.getInstance().getTimeInMillis();

            status = "Time Delta: " + timeDelta + " with sttddev: " + stdDeviation;

            Log.d("TimeAdjustment", status + "; " + "[" + output + "]");
            new BroadcastSender(appContext, "update_time_adjustment", "time", status)
                    .send();
        }else{
            sttdev = 0;
        }

        return sttdev;
    }


    void syncWithRetries() throws InterruptedException{
        double sttdev = 3;
        // Ends after three attempts or once the result is 0.2 or less, including the 0 returned
        // when the server is unreachable.
        for (int tries = 3; sttdev > 0.2 && tries > 0; tries--) {
            sttdev = averageDelta();
            sleep(10_000);
        }
    }


    @Override
    public void run() {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first run is immediate; at a fixed rate, a run longer than five minutes delays the
        // next one instead of overlapping it.
        scheduler.scheduleAtFixedRate(
                new SyncRunnable(this), 0, 5, TimeUnit.MINUTES);
    }

}
