package com.zalrazo.quakey.service.acceleration;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zalrazo.quakey.service.location.LocationPrefs;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Turns the phone's accelerometer readings (m/s²) into points on the shared queue, through the
 * low-pass or high-pass filter that the settings switch on.
 */
public class InternalSensorListener extends DataQueueSource implements SensorEventListener {

    /**
     * Weight of the smoothed value against each new reading.
     */
    private static final float ALPHA = 0.8f;
    /**
     * Starts at zero, so the first readings are pulled toward 0 until the average settles. For
     * example, a steady 9.81 gives 1.96 on the first low-pass reading.
     */
    private final float[] smoothed = new float[3];

    public InternalSensorListener(LinkedBlockingDeque queue) {
        super(queue);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = new float[3];
        for (int i = 0; i < 3; i++) {
            // Moving average that keeps 80% of the old value and takes 20% of the new reading.
            smoothed[i] = ALPHA * smoothed[i] + (1 - ALPHA) * event.values[i];
            values[i] = event.values[i];
            if (LocationPrefs.isLowPassFilterOn()) {
                values[i] = smoothed[i];
            }
            // With both filters on, the high-pass result wins because it is applied last.
            if (LocationPrefs.isHighPassFilterOn()) {
                values[i] = event.values[i] - smoothed[i];
            }
        }
        queue.addLast(new AccelerationDataPoint(values[0], values[1], values[2], "internal"));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
