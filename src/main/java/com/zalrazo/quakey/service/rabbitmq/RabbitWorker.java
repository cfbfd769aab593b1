package com.zalrazo.quakey.service.rabbitmq;

import android.content.Context;
import android.util.Log;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.zalrazo.quakey.R;
import com.zalrazo.quakey.service.monitoring.Watchdog;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeoutException;

/**
 * Singleton that sends the queued messages, in order, to the alert server's RabbitMQ broker on a
 * thread of its own. A message that cannot be sent stays at the head of the queue and is tried
 * again after a pause.
 */
public class RabbitWorker implements Runnable {
    private static final String LOG_TAG = "RabbitWorker";
    /**
     * Milliseconds between a failed send and the next attempt.
     */
    private static final long RETRY_PAUSE = 5000;

    /**
     * Shared by every worker, so what is queued for a stopped worker is sent by the next one.
     */
    private static final LinkedBlockingDeque queue = new LinkedBlockingDeque();
    private static RabbitWorker instance = null;
    private static long lastPublishTime = 0;

    private final Context appContext;
    private final String host;
    private final Thread thread;
    /**
     * volatile because stop() writes it from another thread.
     */
    private volatile boolean running = true;
    private Connection connection;
    private Channel channel;

    private RabbitWorker(Context context) {
        appContext = context.getApplicationContext();
        host = context.getString(R.string.rabbitmq_host);
        thread = new Thread(this, "QuakeyRabbit");
        // Daemon, so a worker blocked on an empty queue does not keep the JVM alive.
        thread.setDaemon(true);
    }

    /**
     * Makes and starts the worker when none runs, which includes after stop().
     */
    public static synchronized RabbitWorker getInstance(Context context) {
        // Check and start happen under the class lock, so two callers never start two threads.
        if (instance == null) {
            instance = new RabbitWorker(context);
            instance.thread.start();
        }
        return instance;
    }

    /**
     * The running worker, or null.
     */
    public static synchronized RabbitWorker current() {
        return instance;
    }

    /**
     * Wall-clock time of the last message the broker took, or 0 before the first.
     */
    public static long getLastPublishTime() {
        return lastPublishTime;
    }

    public LinkedBlockingDeque getQueue() {
        return queue;
    }

    public boolean isAlive() {
        return thread.isAlive();
    }

    /**
     * Ends the thread, which closes the connection; the next getInstance makes a new worker.
     */
    public void stop() {
        synchronized (RabbitWorker.class) {
            // A stale worker that is stopping must not clear the slot of a newer one.
            if (instance == this) {
                instance = null;
            }
        }
        running = false;
        // The interrupt wakes takeFirst or the retry sleep; clearing running alone would not end a
        // thread waiting on an empty queue.
        thread.interrupt();
    }

    /**
     * Declares the destination queue, so that its consumers receive the body.
     */
    private void publish(RabbitMessage message) throws IOException, TimeoutException {
        // Connects lazily. After close() has set connection to null, the next send opens a fresh
        // connection and channel.
        if (connection == null || !connection.isOpen()) {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(host);
            // Automatic recovery is off so that failures surface here, where run() keeps the
            // message and retries.
            factory.setAutomaticRecoveryEnabled(false);
            connection = factory.newConnection();
            channel = connection.createChannel();
        }
        // The queue is durable, not exclusive and not auto-deleted. Repeating the declaration with
        // the same arguments has no further effect.
        channel.queueDeclare(message.getDestination(), true, false, false, null);
        // The empty exchange name is the default exchange, which routes straight to the queue of
        // that name.
        channel.basicPublish("", message.getDestination(), null, message.getBody().getBytes("UTF-8"));
        // Reached only when basicPublish returned without throwing.
        lastPublishTime = Calendar.getInstance().getTimeInMillis();
        Watchdog.getInstance(appContext).incrementRabbitCount();
    }

    private void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "close: " + e);
        }
        // Nulled even when close throws, so the next publish always reconnects.
        connection = null;
    }

    @Override
    public void run() {
        try {
            while (running) {
                RabbitMessage message = (RabbitMessage) queue.takeFirst();
                try {
                    publish(message);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "broker not reached, retrying: " + e);
                    // putFirst keeps the failed message ahead of everything queued after it, so
                    // the order holds.
                    queue.putFirst(message);
                    close();
                    // An interrupt during this pause ends the thread with the message still queued
                    // for the next worker.
                    Thread.sleep(RETRY_PAUSE);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            close();
        }
    }
}
