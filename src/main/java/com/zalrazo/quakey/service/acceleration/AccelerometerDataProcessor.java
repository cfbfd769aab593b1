/*
 * Runs on its own thread. It takes acceleration samples from its input deque and keeps running
 * statistics for each axis and for each sample's distance from the axis means. About once a second
 * it broadcasts a text summary and a graph value. Once the 1200-sample magnitude window is full, a
 * sample above mean plus threshold times stdev puts a trigger message on the output deque, and up
 * to 60 followups then go out 500 ms apart. The Phidget attach and detach listeners call initStats
 * when the source changes, which restarts the fill-up period.
 */
package com.zalrazo.quakey.service.acceleration;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zalrazo.quakey.AppState;
import com.zalrazo.quakey.service.BroadcastSender;
import com.zalrazo.quakey.service.monitoring.Watchdog;
import com.zalrazo.quakey.service.identity.UniqueEventId;
import com.zalrazo.quakey.service.identity.UniqueId;
import com.zalrazo.quakey.service.time.SyncTask;
import com.zalrazo.quakey.service.location.LocationTracker;
import com.zalrazo.quakey.service.rabbitmq.RabbitMessage;

public class AccelerometerDataProcessor implements Runnable {

    private static final String LOG_TAG = "AccelerometerDataProcTh";
    private static AccelerometerDataProcessor instance = null;
    private RunningStatistics xStats;
    private RunningStatistics yStats;
    private RunningStatistics zStats;
    private RunningStatistics magnitudeStats;

    private LocationTracker sensorLocation;
    private int followupCountdown;
    private LinkedBlockingDeque outputQueue;
    private LinkedBlockingDeque inputQueue;
    private Context appContext;

    private long lastQuakeTime;
    private long lastSendTime;
    private long lastSummaryTime;

    /**
     * Followups reuse the current event id, so they match the trigger that started them. run
     * decrements the countdown before calling this, so the sequence runs from 1 to 60.
     */
    private JSONObject buildFollowupJson(float magMedian, long lastTimestamp) throws JSONException {
        JSONObject followupJson = new JSONObject();
        followupJson.put("host_id", UniqueId.getId(appContext));
        followupJson.put("trigger_id", UniqueEventId.getEventId(appContext));
        followupJson.put("timestamp", lastTimestamp);
        followupJson.put("included_time_delta", SyncTask.getTimeDelta());
        followupJson.put("mag_median", magMedian);
        followupJson.put("followup_sequence", 60 - followupCountdown);
        return followupJson;
    }

    /**
     * Calls nextEventId, so each trigger gets a fresh id that its followups then share. timestamp
     * and mag_median are one-element arrays, and location is ordered longitude then latitude.
     */
    private JSONObject buildQuakeJson(float magMedian, long lastTimestamp, String source) throws JSONException {
        JSONObject quakeMessage = new JSONObject();
        quakeMessage.put("host_id", UniqueId.getId(appContext));
        quakeMessage.put("trigger_id", UniqueEventId.nextEventId(appContext));

        JSONArray timestamps = new JSONArray();
        timestamps.put(lastTimestamp);
        quakeMessage.put("timestamp", timestamps);

        quakeMessage.put("included_time_delta", SyncTask.getTimeDelta());

        quakeMessage.put("source", source);

        JSONArray location = new JSONArray();
        location.put(sensorLocation.getLongitude());
        location.put(sensorLocation.getLatitude());
        quakeMessage.put("location", location);

        JSONArray magMedians = new JSONArray();
        magMedians.put(magMedian);
        quakeMessage.put("mag_median", magMedians);

        return quakeMessage;
    }

    /**
     * putLast may block on a bounded deque. An interrupt is logged and rethrown so that run stops
     * its loop.
     */
    private void enqueueTrigger(String messageBody) throws InterruptedException {
        try {
            outputQueue.putLast(new RabbitMessage("triggers", messageBody));
        } catch (InterruptedException e) {
            Log.d(LOG_TAG, "[qE] Issue with queuing");
            e.printStackTrace();
            throw e;
        }
    }

    public AccelerometerDataProcessor(Context context, LocationTracker locationTracker, LinkedBlockingDeque outputQueue) {
        super();
        sensorLocation = locationTracker;
        appContext = context.getApplicationContext();
        this.outputQueue = outputQueue;
        inputQueue = new LinkedBlockingDeque();
        initStats();
        instance = this;
    }

    public RunningStatistics getMagnitudeStats() {
        return magnitudeStats;
    }

    public LinkedBlockingDeque getInputQueue() {
        return inputQueue;
    }

    /**
     * Axis means use the last 200 samples and the magnitude baseline uses the last 1200. Replacing
     * them means detection waits for 1200 fresh samples.
     */
    public void initStats() {
        xStats = new RunningStatistics(200);
        yStats = new RunningStatistics(200);
        zStats = new RunningStatistics(200);
        magnitudeStats = new RunningStatistics(1200);
    }

    @Override
    public void run() {
        try {
            // Runs while AppState reports sending. An InterruptedException from polling or
            // enqueueing ends the method through the outer catch.
            while (AppState.isSending()) {
                try {
                    // Need to check that the interruption flag is cleared to
                    // handle interruptions properly.
                    if (Thread.interrupted()) {
                        AppState.requestStop();
                    }
                    // Waits up to four minutes. On timeout pollFirst returns null, the following
                    // getX throws, the Throwable catch logs it, and the loop polls again.
                    AccelerationDataPoint thisPoint = (AccelerationDataPoint) inputQueue.pollFirst(4, TimeUnit.MINUTES);
                    int x = thisPoint.getX();
                    int y = thisPoint.getY();
                    int z = thisPoint.getZ();

                    // The axis statistics take the sample first, so the means it is measured
                    // against include it.
                    xStats.addSample(x);
                    yStats.addSample(y);
                    zStats.addSample(z);


                    // Deviation of this point from the running mean of each axis.
                    int magnitude = thisPoint.distanceTo(xStats.getMean(),
                                                         yStats.getMean(),
                                                         zStats.getMean());

                    // Baseline taken before this sample is added.
                    int localAverage = magnitudeStats.getMean();
                    int localStdev = magnitudeStats.getStdev();

                    // A floor of 1 keeps the threshold band above zero when the baseline is flat,
                    // for example when all samples are equal.
                    if (localStdev < 1) {
                        localStdev = 1;
                    }

                    magnitudeStats.addSample(magnitude);

                    // currentTime is monotonic time since boot and drives all rate limiting.
                    // lastTime is the sample's synced wall-clock stamp and is only sent in
                    // messages.
                    long currentTime = SystemClock.elapsedRealtime();
                    long lastTime = thisPoint.getTimestamp();


                    // Issue status update if it's been at least a second since last update.
                    if (currentTime > lastSummaryTime + 1000) {
                        // We send nonsense values if the magnitudeStats are
                        // currently empty.
                        String statusUpdate = "Avg: " + localAverage +
                                          " Stdev: " + localStdev +
                                          " Current:" + magnitude +
                                          " Samples: " + magnitudeStats.getCount()+
                                          " id: " + UniqueEventId.getEventId(appContext) + "-" + followupCountdown;


                        new BroadcastSender(appContext, "update_acceleration_summary_data", "text", statusUpdate).send();
                        // Dividing by 5000 undoes the scaling done in AccelerationDataPoint.
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("update_graph").putExtra("magnitude", magnitude / 5000d));
                        lastSummaryTime = currentTime;
                        Watchdog.getInstance(appContext).incrementAccelerationCount();
                    }

                    // Summary reporting alway happens, but we don't start detecting
                    // quakes or followup quakes until the buffer has been fully
                    // populated.
                    if(!magnitudeStats.isFull())
                        continue;

                    // After a quake, send followup messages every half second.
                    if (followupCountdown > 0 &&
                            currentTime >= lastQuakeTime + 500 * (60-followupCountdown)) {

                        // Decremented before the message is built. Example: a trigger at T sets
                        // the countdown to 60, so the first followup goes out on the first sample
                        // at or after T and the next at T+500. With 57 left, the next is due at
                        // T+1500.
                        followupCountdown--;

                        // Float division: a magnitude of 25000 gives 5.0.
                        float magMedian = (float) magnitude / 5000L;

                        JSONObject followupMessage = null;
                        try {
                            followupMessage = buildFollowupJson(magMedian, lastTime);
                            enqueueTrigger(followupMessage.toString(1));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Set even when JSON building fails, so every attempt counts toward
                            // the 1500 ms gap a new trigger needs.
                            lastSendTime = currentTime;

                        }
                    } else if (magnitude > localAverage + (AppState.getThreshold() * localStdev) &&
                            (currentTime - lastSendTime) >  1500) {
                        // Reached when no followup is due. A new trigger needs the magnitude above
                        // the pre-sample baseline band and more than 1500 ms since the last send,
                        // and followups at 500 ms intervals keep that send time recent.
                        Log.v(LOG_TAG, "QUAKE (new): " + magnitude);

                        float magMedian = (float) magnitude / 5000L;
                        JSONObject triggerMessage = null;
                        try {
                            triggerMessage = buildQuakeJson(magMedian, lastTime, thisPoint.getSource());
                            enqueueTrigger(triggerMessage.toString(1));

                            // The countdown and quake time are set only after the trigger is
                            // queued, so a failed JSON build starts no followups.
                            followupCountdown = 60;
                            lastQuakeTime = currentTime;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            lastSendTime = currentTime;
                        }
                    }

                } catch(InterruptedException e) {
                    // Rethrown so the general catch below does not swallow it and the outer catch
                    // can end the thread.
                    throw e;
                } catch (Throwable e) {
                    Log.e(LOG_TAG,"Exception: "+e.toString());
                }
            }
        } catch (InterruptedException e) {
            // Exit
        }
    }
}
