/*
 * Keeps process-wide settings and device state in static fields. On first read each value is
 * loaded from default shared preferences or from the sticky battery broadcast, and is cached after
 * that. init must run before any lazy loader, because every one of them uses the stored
 * application context. Setters overwrite the cached values. scheduleScanning arms a repeating
 * alarm that starts the scanning service, and requestStop raises the stop flag, clears the sending
 * flag and stops the data sender.
 */
package com.zalrazo.quakey;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zalrazo.quakey.service.EarthquakeScanningService;
import com.zalrazo.quakey.service.sender.DataSender;

import java.util.Calendar;

public class AppState {
    private static boolean batterySaveOn = false;
    private static boolean charging = false;
    private static boolean sending = false;
    private static boolean stopped = false;
    private static String address = "";
    private static Context appContext = null;
    private static boolean batteryStateLoaded = false;
    /**
     * A value of 0.0 means "not loaded yet", so getThreshold keeps reading the preference for as
     * long as it stays 0.0.
     */
    private static double threshold = 0.0;
    /**
     * Three states: 2 means not yet read from preferences, 1 means enabled and 0 means disabled;
     * isGraphEnabled resolves 2 on its first call.
     */
    private static int graphMode = 2;
    private static boolean firstRun = true;

    public static void setThreshold(double pVal) {
        threshold = pVal;
    }

    public static void setGraphEnabled(Boolean pVal) {
        if (pVal == true)
            graphMode = 1;
        else
            graphMode = 0;
    }

    public static void setAddress(String pAddress) {
        address = pAddress;
    }

    /**
     * refreshBatterySave loads the battery state first if it was never loaded, so the explicit
     * value set next is not overwritten later by a lazy load.
     */
    public static void setBatterySave(boolean val) {
        refreshBatterySave();
        batterySaveOn = val;
    }

    public static void init(boolean pSending, Context pContext) {
        AppState.appContext = pContext;
        AppState.sending = pSending;
    }

    /**
     * Returns true only on the first call in this process and false on every later call, because
     * the flag is static and resets only when the process restarts.
     */
    public static boolean takeFirstRunFlag(){
        boolean returnValue = false;
        if (firstRun) {
            returnValue = true;
            firstRun = false;
        }else
        {
            returnValue = firstRun;
        }

        return returnValue;
    }

    public static boolean isNetworkConnected(Context pContext) {
        ConnectivityManager cm =
                (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null) &&
                activeNetwork.isConnected();

        return isConnected;
    }

    public static double getThreshold() {
        // With no stored value, the default "3.40" parses to 3.4. A parse failure or a stored 0
        // leaves 0.0, and the preference is read again on the next call.
        if (threshold == 0.0) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
            try {
                threshold = Double.parseDouble(pref.getString("threshold_value", "3.40"));
            } catch (Exception E)
            {
            }
        }
        return threshold;
    }

    public static void scheduleScanning(Context context) {
        int seconds = 60;
        int minutes = 20;
        // 1000 ms × 60 × 20 = 1,200,000 ms, a 20-minute repeat interval.
        long timeout = 1000 * seconds * minutes;
        Intent updateIntent = new Intent(context, EarthquakeScanningService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives an equal PendingIntent on every call, so
        // each call replaces the earlier alarm rather than adding one; the first run fires 500 ms
        // from now.
        PendingIntent service = PendingIntent.getService(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().getTimeInMillis() + 500,
                timeout,
                service);

    }

    public static void setCharging(boolean charging) {
        // Loads the stored state first, so the charging value assigned next is not replaced by a
        // later lazy load.
        refreshBatterySave();
        AppState.charging = charging;
    }

    public static boolean isSending() {
        return sending;
    }

    /**
     * Runs the same test as isLandvoHardware and does not use context: case-insensitive substring
     * checks on the build manufacturer and model.
     */
    public static boolean isLandvoDevice(Context context) {
        String manufacturer = getManufacturer().toLowerCase();
        String model = getModel().toLowerCase();

        boolean result = manufacturer.contains("landvo") && model.contains("l800");

        return result;
    }


    public static boolean isBatterySaveMode() {
        if (!batteryStateLoaded) {
            refreshBatteryState();
        }
        return batterySaveOn;
    }

    public static boolean isStopped() {
        return stopped;
    }

    /**
     * Clears sending, so buildStatusText stops showing "[sending data]" after a stop.
     */
    public static void requestStop() {
        stopped = true;
        sending = false;
        DataSender.stop();
    }

    public static boolean isCharging() {
        if (!batteryStateLoaded) {
            refreshBatteryState();
        }
        return charging;
    }

    public static boolean isGraphEnabled() {

        // Reads "graph_flag" once and caches it as 1 or 0; setGraphEnabled can overwrite the
        // cached value later.
        if (2 == graphMode) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (defaultSharedPreferences.getBoolean("graph_flag", false) == true) {
                graphMode = 1;
            } else {
                graphMode = 0;
            }
        }


        return graphMode == 1 ? true : false;
    }

    public static boolean isLandvoHardware() {
        String manufacturer = getManufacturer().toLowerCase();
        String model = getModel().toLowerCase();

        boolean result = manufacturer.contains("landvo") &&
                model.contains("l800");

        return result;
    }

    private static void refreshBatteryState() {

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver only returns the current sticky battery intent and registers
        // nothing.
        Intent batteryStatus = appContext.registerReceiver(null, ifilter);

        // A missing extra gives -1, which counts as not charging; a full battery counts as
        // charging.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        batterySaveOn = defaultSharedPreferences.getBoolean("battery_save_flag", false);
        batteryStateLoaded = true;
    }

    private static void refreshBatterySave() {
        batterySaveOn = isBatterySaveMode();
    }

    /**
     * A null build field becomes "", so toLowerCase and contains still work.
     */
    private static String getModel() {
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        return model;
    }

    private static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        }
        return manufacturer;
    }
}
