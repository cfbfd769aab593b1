/*
 * Exercises EarthquakeScanningService under Robolectric. The first test sends simulated
 * accelerometer readings through a started service and reads the resulting trigger from the
 * "triggers" queue on a broker reached with RabbitMQ's default connection settings. It then checks
 * that a HealthCheckTask run replaces a stopped sender with a live one that keeps the same event
 * queue, and that destroying the service ends the sender and unregisters every sensor listener.
 * The second test checks that creating the service posts a foreground notification that opens
 * QuakeViewer and schedules a wakeup alarm aimed at UpdateShutdownManager.
 */
package com.zalrazo.quakey.service;

import static com.zalrazo.quakey.service.rabbitmq.RabbitWorkerTest.consumer;
import static com.zalrazo.quakey.service.rabbitmq.RabbitWorkerTest.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.rabbitmq.client.Channel;
import com.zalrazo.quakey.QuakeViewer;
import com.zalrazo.quakey.service.rabbitmq.RabbitWorker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EarthquakeScanningServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serviceDetectsAQuakeFromThePhoneSensorAndPublishesTheTrigger() throws Exception {
        // The threshold is stored as a string in the default preferences before the service is
        // built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("threshold_value", "50").commit();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // The queue is declared and purged before the service starts, so the message received
        // later can only come from this run.
        Channel channel = consumer("triggers");
        // startCommand passes flags 0 and start id 1.
        ServiceController<EarthquakeScanningService> controller = Robolectric.buildService(EarthquakeScanningService.class).create().startCommand(0, 1);
        EarthquakeScanningService service = controller.get();

        // Readings 0 to 1299 alternate x between +0.002 and -0.002 with gravity on z to build a
        // quiet baseline. Pass 1300 is the spike, with x at 1.
        for (int i = 0; i <= 1300; i++) {
            if (i == 1300) {
                // The shadow clock moves 2 s before the spike only, so the spike is stamped well
                // after the baseline.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            }
            float x = i == 1300 ? 1f : (i % 2 == 0 ? 0.002f : -0.002f);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{x, 0, 9.81f}).build());
            // Processing runs on another thread, so each reading waits until the processor has
            // counted it (count i+1). This keeps the readings in order and ensures the spike has
            // been taken in before the trigger is awaited.
            while (service.dataProcessor.getMagnitudeStats().getCount() <= i) {
                Thread.sleep(1);
            }
        }
        // receive polls for about 10 s before failing, which covers the time the sender thread
        // needs to publish.
        JSONObject trigger = new JSONObject(receive(channel, "triggers"));
        assertEquals("internal", trigger.getString("source"));

        // the health check replaces a dead sender, which takes over the same queue
        RabbitWorker sender = service.rabbitWorker;
        sender.stop();
        // The pause lets the stopped worker thread actually end, so the health check sees a dead
        // sender.
        Thread.sleep(200);
        new HealthCheckTask(service).run();
        assertNotSame(sender, service.rabbitWorker);
        assertTrue(service.rabbitWorker.isAlive());
        // The replacement takes over the service's eventQueue, so messages still waiting for the
        // old sender are not lost.
        assertSame(sender.getQueue(), service.eventQueue);

        controller.destroy();
        // Shutdown is asynchronous, so the pause comes before the liveness check.
        Thread.sleep(200);
        assertFalse(service.rabbitWorker.isAlive());
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void notificationOpensTheViewerAndTheShutdownAlarmIsSet() {
        long now = SystemClock.elapsedRealtime();
        // Only create is called, with no startCommand: the notification and the alarm both come
        // from creation.
        EarthquakeScanningService service = Robolectric.buildService(EarthquakeScanningService.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        ShadowPendingIntent opens = shadowOf(notification.contentIntent);
        assertTrue(opens.isActivityIntent());
        assertEquals(QuakeViewer.class.getName(), opens.getSavedIntent().getComponent().getClassName());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The expected time is built from the elapsed-realtime value read before the service was
        // created, so nothing in between may move the shadow clock.
        assertEquals(now + 900010000L + 3640000L, alarm.getTriggerAtMs());
        assertEquals(UpdateShutdownManager.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
