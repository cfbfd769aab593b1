package com.zalrazo.quakey;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.zalrazo.quakey.service.EarthquakeScanningService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * Starts Quakey with Robolectric as its Android host, as a phone would: the viewer, then the
 * scanning service as the scan alarm starts it, fed with the accelerometer readings of the CSV file
 * named by -Dquakey.samples (x,y,z in m/s², one line a reading, 50 a second, repeated), for
 * -Dquakey.seconds seconds. It prints the main screen once a second. Not a test: the default test
 * run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class QuakeyLauncher {
    /**
     * Must match the sample rate of the CSV file; any other value plays the recording faster or
     * slower.
     */
    private static final int READINGS_PER_SECOND = 50;
    private static final int[] SCREEN = {R.id.versionLabel, R.id.tvDeviceID, R.id.tvEmail, R.id.location_data,
            R.id.time_data, R.id.accel_data, R.id.memory_data, R.id.power_data, R.id.last_server_comm, R.id.phidget_status};

    @Test
    public void run() throws Exception {
        // Fails at once when -Dquakey.samples is not set.
        List<String> readings = Files.readAllLines(Paths.get(System.getProperty("quakey.samples")));
        // Runs for 40 seconds unless -Dquakey.seconds says otherwise.
        int seconds = Integer.getInteger("quakey.seconds", 40);
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // The service looks its accelerometer up through the sensor manager, so the sensor must be
        // added before the service starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // Sticky, so the battery monitor receives it as soon as it registers: 80 on a scale of 100
        // is 80%, charging.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        QuakeViewer viewer = Robolectric.buildActivity(QuakeViewer.class).setup().get();
        // Start flags 0 and start id 1.
        Robolectric.buildService(EarthquakeScanningService.class).create().startCommand(0, 1);

        int next = 0;
        for (int second = 1; second <= seconds; second++) {
            for (int i = 0; i < READINGS_PER_SECOND; i++) {
                String[] xyz = readings.get(next++ % readings.size()).split(",");
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{
                        Float.parseFloat(xyz[0].trim()), Float.parseFloat(xyz[1].trim()), Float.parseFloat(xyz[2].trim())}).build());
                // 1000 / 50 = 20 ms per reading on the main looper's clock. The sleep gives the
                // real worker threads the same wall-clock time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / READINGS_PER_SECOND));
                Thread.sleep(1000 / READINGS_PER_SECOND);
            }
            StringBuilder screen = new StringBuilder("--- " + second + " s: " + viewer.getActionBar().getTitle() + "\n");
            for (int id : SCREEN) {
                TextView view = (TextView) viewer.findViewById(id);
                // A row can be missing while the about page is showing.
                if (view != null) {
                    screen.append(view.getText()).append('\n');
                }
            }
            System.out.print(screen);
        }
    }
}
