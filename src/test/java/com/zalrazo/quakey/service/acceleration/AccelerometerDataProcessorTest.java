/*
 * Tests the acceleration pipeline. InternalDataStreamManager puts phone sensor readings on the
 * processor's input queue, and the processor runs on its own daemon thread and puts RabbitMessage
 * triggers on a local deque that the tests read directly. The tests cover threshold triggering
 * with half-second followups, the low-pass and high-pass filter settings of
 * InternalSensorListener, and moving the input between the phone sensor and a Phidget device on
 * attach and detach.
 */
package com.zalrazo.quakey.service.acceleration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.phidgets.SpatialEventData;
import com.phidgets.SpatialPhidget;
import com.phidgets.event.AttachEvent;
import com.phidgets.event.DetachEvent;
import com.phidgets.event.SpatialDataEvent;
import com.zalrazo.quakey.AppState;
import com.zalrazo.quakey.service.location.LocationPrefs;
import com.zalrazo.quakey.service.location.LocationTracker;
import com.zalrazo.quakey.service.rabbitmq.RabbitMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerDataProcessorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The processor writes its outbound messages here. Nothing drains the deque, so next() reads
     * them straight off it.
     */
    private final LinkedBlockingDeque triggers = new LinkedBlockingDeque();
    private ShadowSensorManager sensors;
    private AccelerometerDataProcessor processor;
    private InternalDataStreamManager internal;
    /**
     * Counts the readings sent in this test so that play can wait for the processor's count to
     * catch up.
     */
    private int played;

    @Before
    public void startPipeline() {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppState.init(true, context);
        new LocationPrefs(context);
        processor = new AccelerometerDataProcessor(context, new LocationTracker(context), triggers);
        Thread thread = new Thread(processor);
        // A daemon thread does not hold the JVM open once the tests finish.
        thread.setDaemon(true);
        thread.start();
        // The phone-sensor manager writes to the same input queue that PhidgetDataStreamManager
        // uses later.
        internal = new InternalDataStreamManager(context, processor.getInputQueue());
        internal.startSensing();
    }

    /** One reading of the phone's accelerometer, in m/s², once the processor has taken it in. */
    private void play(float x, float y, float z) throws InterruptedException {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                .setValues(new float[]{x, y, z}).build());
        played++;
        // The processor counts readings on its own thread. The wait plus the extra 2 ms gives the
        // processor time to finish handling a reading, such as enqueuing a trigger, before the
        // test checks anything.
        while (processor.getMagnitudeStats().getCount() < played) {
            Thread.sleep(1);
        }
        Thread.sleep(2);
    }

    /**
     * Readings alternate ±0.002 on x with gravity on z, a small steady swing that serves as quiet
     * input.
     */
    private void playQuiet(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            play(i % 2 == 0 ? 0.002f : -0.002f, 0, 9.81f);
        }
    }

    private JSONObject next() throws Exception {
        // If nothing arrives within 200 ms, message is null and the next line throws, failing the
        // test.
        RabbitMessage message = (RabbitMessage) triggers.poll(200, TimeUnit.MILLISECONDS);
        assertEquals("triggers", message.getDestination());
        return new JSONObject(message.getBody());
    }

    @Test
    public void readingsAboveTheSettingsThresholdTriggerFollowedByHalfSecondFollowups() throws Exception {
        // quiet readings give a magnitude of 10 (sensor units x 5000) with a deviation floored to 1
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("threshold_value", "50").commit();
        final List<Double> plotted = new ArrayList<Double>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                plotted.add(intent.getDoubleExtra("magnitude", -1));
            }
        }, new IntentFilter("update_graph"));
        // Worked numbers: at 5000 per sensor unit, 0.01 scales to 50, level with the threshold of
        // 50, and gives no trigger. 0.02 scales to 100 and does trigger.
        playQuiet(1300);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        play(0.01f, 0, 9.81f);
        assertNull(triggers.poll(200, TimeUnit.MILLISECONDS));
        // the once-a-second summary also plots the magnitude, in the sensor's units
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.01, plotted.get(plotted.size() - 1), 1e-9);

        play(0.02f, 0, 9.81f);
        JSONObject trigger = next();
        assertEquals("internal", trigger.getString("source"));
        // mag_median reports in sensor units, not the scaled magnitude.
        assertEquals(0.02, trigger.getJSONArray("mag_median").getDouble(0), 1e-6);
        // The id is kept so that later followups can be matched to this trigger.
        long id = trigger.getLong("trigger_id");

        // The first quiet reading after the trigger yields followup 1.
        playQuiet(1);
        JSONObject followup = next();
        assertEquals(id, followup.getLong("trigger_id"));
        assertEquals(1, followup.getInt("followup_sequence"));
        playQuiet(1);
        // A second reading in the same half second yields nothing. The next followup comes only
        // after the shadow clock moves 500 ms, so followups are paced by time, not by readings.
        assertTrue(triggers.isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        playQuiet(1);
        assertEquals(2, next().getInt("followup_sequence"));
    }

    @Test
    public void filterSettingsSmoothOrRemoveTheSteadyPartOfReadings() {
        LinkedBlockingDeque points = new LinkedBlockingDeque();
        // Pass 0 has no filter, pass 1 uses low-pass and pass 2 uses high-pass. Each pass puts
        // exactly one point on the deque, in that order.
        for (int filter = 0; filter < 3; filter++) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("lowpass_filter_flag", filter == 1).putBoolean("highpass_filter_flag", filter == 2).commit();
            // The filter flags are reloaded after each commit, because the listener takes them
            // from LocationPrefs rather than from the preferences directly.
            LocationPrefs.loadFilterSettings();
            new InternalSensorListener(points).onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                    .setValues(new float[]{0, 0, 10}).build());
        }
        // An unfiltered z of 10 becomes 50000. The low-pass result (10000) and the high-pass
        // result (40000) add up to that raw value.
        assertEquals(50000, ((AccelerationDataPoint) points.poll()).getZ());
        assertEquals(10000, ((AccelerationDataPoint) points.poll()).getZ());
        assertEquals(40000, ((AccelerationDataPoint) points.poll()).getZ());
    }

    @Test
    public void phidgetAttachAndDetachSwitchTheDataSourceAndStatus() throws Exception {
        // The Phidget manager shares the processor's input queue with the internal manager.
        PhidgetDataStreamManager phidgets = new PhidgetDataStreamManager(context, processor.getInputQueue());
        SpatialPhidget device = new SpatialPhidget();
        assertEquals("Using internal sensor", PhidgetConnector.getConnectionStatus());

        // On attach, the phone sensor listener is removed and a data listener is registered on the
        // device. The first argument is passed as null.
        new PhidgetAttachListener(null, internal, phidgets, processor).attached(new AttachEvent(device));
        assertEquals("Phidget connected", PhidgetConnector.getConnectionStatus());
        assertTrue(sensors.getListeners().isEmpty());
        device.spatialDataListeners.get(0).data(new SpatialDataEvent(new SpatialEventData[]{
                new SpatialEventData(new double[]{0, 0, 1})}));
        // The processor runs on its own thread, so the test pauses before counting. A count of 1
        // shows the single Phidget reading was the only input.
        Thread.sleep(200);
        assertEquals(1, processor.getMagnitudeStats().getCount());

        // On detach, the device's data listener is removed and exactly one phone sensor listener
        // is registered again.
        new PhidgetDetachListener(null, phidgets, internal, processor).detached(new DetachEvent(device));
        assertEquals("Using internal sensor", PhidgetConnector.getConnectionStatus());
        assertTrue(device.spatialDataListeners.isEmpty());
        assertEquals(1, sensors.getListeners().size());

        // the service's stop ends a running Phidget stream
        new PhidgetAttachListener(null, internal, phidgets, processor).attached(new AttachEvent(device));
        // onStopped removes the data listener even while the device is still attached.
        phidgets.onStopped();
        assertTrue(device.spatialDataListeners.isEmpty());
    }
}
