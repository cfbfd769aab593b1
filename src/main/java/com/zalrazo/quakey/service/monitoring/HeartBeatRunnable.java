/*
 * Builds one heartbeat as a JSON object and hands its text to HeartBeat.enqueue. The object holds
 * host and event ids, clock-corrected time, location, sensor link state, magnitude statistics, app
 * and device versions, and battery, screen and network state. It runs on HeartBeat's scheduler
 * thread and reads shared objects through the HeartBeat it was given. Optional sections catch
 * their own failures so the message is still sent, while JSON and interrupt errors are logged and
 * drop the whole beat.
 */
package com.zalrazo.quakey.service.monitoring;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.zalrazo.quakey.AppInfo;
import com.zalrazo.quakey.service.acceleration.PhidgetConnector;
import com.zalrazo.quakey.service.identity.UniqueEventId;
import com.zalrazo.quakey.service.identity.UniqueId;
import com.zalrazo.quakey.service.location.BatteryMonitor;
import com.zalrazo.quakey.service.time.SyncTask;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HeartBeatRunnable implements Runnable
{
    final HeartBeat heartBeat;

    HeartBeatRunnable(HeartBeat heartBeat) {
        this.heartBeat = heartBeat;
    }

    @Override
    public void run() {
        try {
            // An interrupt during this short pause skips the beat.
            Thread.sleep(20);
            long timestampRaw = Calendar.getInstance().getTimeInMillis();
            // Adds the time-sync offset to the device clock; for example, raw 1,000,000 with delta
            // -250 gives 999,750.
            long timestampCorrected = timestampRaw + SyncTask.getTimeDelta();

            JSONObject message = new JSONObject();
            message.put("type", "heartbeat");
            // Ids and time params
            message.put("host_id", UniqueId.getId(heartBeat.context));
            // Reads the current event number without advancing it.
            message.put("last_id", UniqueEventId.getEventId(heartBeat.context));
            message.put("timestamp", timestampCorrected);
            JSONObject timeInfo = new JSONObject();
            timeInfo.put("timestamp_corrected", timestampCorrected);
            timeInfo.put("timestamp_raw", timestampRaw);
            timeInfo.put("delta", SyncTask.getTimeDelta());
            timeInfo.put("delta_stddev", SyncTask.getStdDeviation());
            // A fixed value, not read from SyncTask.
            timeInfo.put("delta_nr_of_samples", 5);
            // Shifted by the same delta so it is on the corrected clock, like timestamp.
            timeInfo.put("last_delta_update", SyncTask.getLastUpdate() + SyncTask.getTimeDelta());
            message.put("time_info", timeInfo);


            // Location params
            JSONArray locationArray = new JSONArray();
            // Order is longitude, then latitude.
            locationArray.put(heartBeat.location.getLongitude());
            locationArray.put(heartBeat.location.getLatitude());
            message.put("location", locationArray);
            message.put("location_accuracy", heartBeat.location.getAccuracy());
            message.put("location_name", heartBeat.location.getLocationName());

            // Phidgets
            message.put("phidget_connected", PhidgetConnector.getConnectionStatus());
            // Both statistics are divided by 5000, so a mean of 2500 is sent as 0.5.
            message.put("mag_mean", heartBeat.magnitudeStats.getMean() / 5000f);
            message.put("mag_std_dev", heartBeat.magnitudeStats.getStdev() / 5000f);

            // App info
            message.put("sv_version", AppInfo.getVersion(heartBeat.context));
            // If any device lookup throws, the fields set so far stay and the error text is added
            // instead of losing the beat.
            try {
                message.put("os_version", System.getProperty("os.version"));
                message.put("os_version_incremental", Build.VERSION.INCREMENTAL);
                message.put("os_api_level", Build.VERSION.SDK_INT);
                message.put("build_device", Build.DEVICE);
                message.put("build_model", Build.MODEL);
                message.put("build_product", Build.PRODUCT);
            } catch (Throwable t) {
                message.put("os_version_determination_error", t.getMessage());
            }

            // Battery
            message.put("battery_level", BatteryMonitor.getBatteryLevel());
            message.put("battery_voltage", BatteryMonitor.getVoltage());
            message.put("battery_temperature", BatteryMonitor.getTemperature());
            message.put("battery_status", BatteryMonitor.getChargingStatus());

            // Interactive
            try {
                PowerManager powerManager = (PowerManager) heartBeat.context.getSystemService(Context.POWER_SERVICE);
                // If this lookup throws, is_interactive is left out of the message.
                boolean isInteractive = powerManager.isScreenOn();
                Log.d("HeartBeat", "IsInteractive? = " + isInteractive);
                message.put("is_interactive", isInteractive);
            } catch (Throwable t) {
                // ignore for now
            }

            // Stays "Unknown" when there is no active network.
            String networkStatus = "Unknown";
            try {
                ConnectivityManager manager = (ConnectivityManager) heartBeat.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null) {
                    if (info.isConnected()) {
                        networkStatus = "is Connected";
                    } else if (info.isConnectedOrConnecting()) {
                        networkStatus = "is Connecting";
                    } else
                    networkStatus = "Active network exists, but it's not connected or connecting";
                }
            } catch (Throwable t) {
                networkStatus = "Error getting network status" + t.getMessage();
            }
            Log.d("HeartBeat", "NetworkStatus = " + networkStatus);
            message.put("network_status", networkStatus);

            // Send message through enqueue subroutine
            String msg = message.toString(1);
            Log.w("HeartBeat", "Message: " + msg);
            // enqueue may block until the deque has room.
            heartBeat.enqueue(msg);
        } catch (InterruptedException e) {
            Log.d("HeartBeat", "Error: " + e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            Log.d("HeartBeat", "Error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
