/*
 * Turns the device accelerometer on and off. startSensing registers the single listener built in
 * the constructor, which feeds the shared deque, and stopSensing unregisters that same instance.
 */
package com.zalrazo.quakey.service.acceleration;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.concurrent.LinkedBlockingDeque;

public class InternalDataStreamManager extends DataStreamManager {

    private InternalSensorListener listener;

    public InternalDataStreamManager(Context context, LinkedBlockingDeque queue) {
        // The base class keeps the application context, not the individual activity context.
        super(context, queue);
        listener = new InternalSensorListener(queue);
    }

    public void startSensing() {
        Log.d("IntAccDataStreamMgr", "Setting up internal sensor");

        SensorManager sensorManager = (SensorManager) getContext().
                getSystemService(Context.SENSOR_SERVICE);

        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The int is the sampling period in microseconds and is only a hint to the system. The
        // listener must be the same object later passed to unregisterListener.
        sensorManager.registerListener(listener, accelerometerSensor, 50);
    }

    public void stopSensing() {
        Log.d("IntAccDataStreamMgr", "Stopping internal sensor");

        SensorManager sensorManager = (SensorManager) getContext().
                getSystemService(Context.SENSOR_SERVICE);

        sensorManager.unregisterListener(listener);
    }
}
