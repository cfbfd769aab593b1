/*
 * Tests RabbitWorker against a broker reached with ConnectionFactory's default settings, and
 * provides the consumer and receive helpers that other test classes import. One test checks that a
 * queued message is published and that the last publish time moves forward. The other checks that
 * a worker whose host cannot be reached keeps the message at the head of the queue, and that after
 * DataSender.stop ends it, the next getInstance returns a new worker that sends the message.
 */
package com.zalrazo.quakey.service.rabbitmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.zalrazo.quakey.service.sender.DataSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RabbitWorkerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A consumer of the local broker's queue of that name, emptied first. */
    public static Channel consumer(String queue) throws Exception {
        Channel channel = new ConnectionFactory().newConnection().createChannel();
        // Declared durable, not exclusive and not auto-delete.
        channel.queueDeclare(queue, true, false, false, null);
        channel.queuePurge(queue);
        return channel;
    }

    public static String receive(Channel channel, String queue) throws Exception {
        // 200 attempts at 50 ms give about 10 s before the test fails.
        for (int i = 0; i < 200; i++) {
            // With autoAck set, the message is removed from the queue as soon as it is read.
            GetResponse response = channel.basicGet(queue, true);
            if (response != null) {
                return new String(response.getBody(), StandardCharsets.UTF_8);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing arrived on " + queue);
    }

    @Test
    public void queuedTriggerArrivesAtTheBrokerAndTheContactTimeMoves() throws Exception {
        Channel channel = consumer("triggers");
        long before = System.currentTimeMillis();
        RabbitWorker.getInstance(context).getQueue().putLast(new RabbitMessage("triggers", "{\"trigger_id\":7}"));
        assertEquals("{\"trigger_id\":7}", receive(channel, "triggers"));
        assertTrue(RabbitWorker.getLastPublishTime() >= before);
    }

    @Test
    public void messageWaitsWhileTheBrokerIsUnreachableAndTheNextWorkerSendsIt() throws Exception {
        // Ends any worker left from earlier use, so that getInstance below builds one with the
        // unreachable context.
        DataSender.stop();
        final Resources resources = context.getResources();
        // Every string lookup returns a name in the reserved .invalid domain, which never
        // resolves, so the worker cannot connect.
        Context unreachable = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return "broker.invalid";
                    }
                };
            }
        };
        Channel channel = consumer("triggers");
        RabbitWorker down = RabbitWorker.getInstance(unreachable);
        RabbitMessage message = new RabbitMessage("triggers", "{\"trigger_id\":8}");
        down.getQueue().putLast(message);
        Thread.sleep(1000);
        // The message is still at the head after a second, so an unsent message is not taken off
        // the queue.
        assertSame(message, down.getQueue().peekFirst());

        DataSender.stop();
        Thread.sleep(200);
        // The pause lets the stopped worker thread end before the liveness check.
        assertFalse(down.isAlive());
        RabbitWorker next = RabbitWorker.getInstance(context);
        assertNotSame(down, next);
        // The new worker sends the message put on the old worker's queue, so queued messages carry
        // over to the next instance.
        assertEquals("{\"trigger_id\":8}", receive(channel, "triggers"));
    }
}
