package com.zalrazo.quakey.service.location;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zalrazo.quakey.service.BroadcastSender;
import com.zalrazo.quakey.service.PowerConnectionReceiver;

/**
 * Follows the battery for the heartbeats; each change also updates the charging state and the
 * main screen's power line.
 */
public class BatteryMonitor extends PowerConnectionReceiver {
    /**
     * Static so the heartbeats can read them without this instance; -1 means nothing has been
     * received yet.
     */
    private static int batteryLevel = -1;
    private static int voltage = -1;
    private static int temperature = -1;
    private static int chargingStatus = -1;
    private final Context appContext;

    public BatteryMonitor(Context context) {
        // Application context, so the registration is not tied to the activity or service that
        // built this monitor.
        appContext = context.getApplicationContext();
        // The sticky battery intent is delivered at once.
        appContext.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Level 40 on a scale of 50 gives 80. With both extras missing the level becomes -1 * 100 /
     * 100 = -1.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Percent of the battery's scale.
        batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        chargingStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // The parent updates the charging state before the main screen is told to redraw its power
        // line.
        super.onReceive(context, intent);
        new BroadcastSender(appContext, "update_power", "text", "").send();
    }

    public void unregister() {
        // Call once only: Android throws IllegalArgumentException when unregistering a receiver
        // that is not registered.
        appContext.unregisterReceiver(this);
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    /** Millivolts. */
    public static int getVoltage() {
        return voltage;
    }

    /** Tenths of a degree Celsius. */
    public static int getTemperature() {
        return temperature;
    }

    /** One of BatteryManager's BATTERY_STATUS values, or -1 before the first reading. */
    public static int getChargingStatus() {
        return chargingStatus;
    }
}
