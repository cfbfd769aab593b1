/*
 * Tests the periodic monitors. A HeartBeat built from the RabbitWorker queue, a location tracker
 * and the processor's magnitude stats publishes one JSON heartbeat to the broker's "heartbeats"
 * queue. The Watchdog test sets the static counters before each beat and checks the per-counter
 * history sums. It also checks that a history summing to zero stops EarthquakeScanningService and
 * starts it again about a second later.
 */
package com.zalrazo.quakey.service.monitoring;

import static com.zalrazo.quakey.service.rabbitmq.RabbitWorkerTest.consumer;
import static com.zalrazo.quakey.service.rabbitmq.RabbitWorkerTest.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rabbitmq.client.Channel;
import com.zalrazo.quakey.AppState;
import com.zalrazo.quakey.service.EarthquakeScanningService;
import com.zalrazo.quakey.service.acceleration.AccelerometerDataProcessor;
import com.zalrazo.quakey.service.identity.UniqueId;
import com.zalrazo.quakey.service.location.LocationTracker;
import com.zalrazo.quakey.service.rabbitmq.RabbitWorker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void heartbeatArrivesAtTheBroker() throws Exception {
        Channel channel = consumer("heartbeats");
        // The heartbeat writes to this worker's queue, and the worker publishes from there to the
        // broker.
        RabbitWorker worker = RabbitWorker.getInstance(context);
        LocationTracker location = new LocationTracker(context);
        HeartBeat heartBeat = HeartBeat.getInstance(worker.getQueue(), context, location,
                new AccelerometerDataProcessor(context, location, worker.getQueue()).getMagnitudeStats());
        // The beat runs once, directly, with no scheduling.
        new HeartBeatRunnable(heartBeat).run();

        JSONObject message = new JSONObject(receive(channel, "heartbeats"));
        assertEquals("heartbeat", message.getString("type"));
        // The host id must equal the one UniqueId gives for the same context.
        assertEquals(UniqueId.getId(context), message.getLong("host_id"));
        assertEquals("1.0", message.getString("sv_version"));
        assertEquals("Using internal sensor", message.getString("phidget_connected"));
    }

    /**
     * Sets both static counters before every run, so each beat records the same figures.
     */
    private void beats(WatchdogBeatRunnable beat, int times, int rabbit, int acceleration) {
        for (int i = 0; i < times; i++) {
            Watchdog.rabbitCount = rabbit;
            Watchdog.accelerationCount = acceleration;
            beat.run();
        }
    }

    @Test
    public void stalledSenderOrSensorStopsAndRestartsTheService() {
        AppState.init(true, context);
        Watchdog watchdog = Watchdog.getInstance(context);
        WatchdogBeatRunnable beat = new WatchdogBeatRunnable(watchdog);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

        // each history takes its own count
        beats(beat, 7, 2, 5);
        // Seven beats of 2 and 5 sum to 14 and 35, so each history holds at least seven entries.
        assertEquals(14, watchdog.sum(Watchdog.rabbitHistory));
        assertEquals(35, watchdog.sum(Watchdog.accelerationHistory));

        beats(beat, 6, 0, 5);
        // Worked number: after 13 beats, the last seven are one 2 and six 0s, giving a sum of 2.
        // One more 0 brings the sum to 0, so the window is seven beats.
        assertEquals(2, watchdog.sum(Watchdog.rabbitHistory));
        beats(beat, 1, 0, 5);
        assertEquals(0, watchdog.sum(Watchdog.rabbitHistory));
        assertTrue(AppState.isStopped());
        // Clearing the earlier started services leaves the restart as the next one recorded.
        application.clearStartedServices();
        assertEquals(EarthquakeScanningService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        // The restart is delayed, so the main looper is run forward 1 s before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(EarthquakeScanningService.class.getName(), application.getNextStartedService().getComponent().getClassName());

        // The stopped flag is reset by reflection so that the next check shows a new stop.
        ReflectionHelpers.setStaticField(AppState.class, "stopped", false);
        // The rabbit history stays healthy (21) while the acceleration history sums to 0, so a
        // stalled sensor alone also stops the service.
        beats(beat, 7, 3, 0);
        assertEquals(21, watchdog.sum(Watchdog.rabbitHistory));
        assertEquals(0, watchdog.sum(Watchdog.accelerationHistory));
        assertTrue(AppState.isStopped());
    }
}
