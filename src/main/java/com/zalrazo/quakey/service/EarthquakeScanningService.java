/*
 * A long-running foreground service that wires the detection pipeline together. onCreate calls
 * startScanning. That holds a partial wake lock, arms a delayed shutdown alarm, starts the
 * battery, time-sync and location components, and takes the RabbitWorker's event queue. An
 * accelerometer processor runs on a daemon thread, and the internal-sensor and Phidget stream
 * managers both feed its single input queue. The processor and the heart beat are handed the event
 * queue, and a health check every 3 minutes replaces a dead Rabbit worker. onDestroy stops these
 * components and releases the wake lock.
 */
package com.zalrazo.quakey.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalrazo.quakey.AppState;
import com.zalrazo.quakey.QuakeViewer;
import com.zalrazo.quakey.R;
import com.zalrazo.quakey.service.acceleration.AccelerometerDataProcessor;
import com.zalrazo.quakey.service.acceleration.InternalDataStreamManager;
import com.zalrazo.quakey.service.acceleration.PhidgetConnector;
import com.zalrazo.quakey.service.acceleration.PhidgetDataStreamManager;
import com.zalrazo.quakey.service.location.BatteryMonitor;
import com.zalrazo.quakey.service.location.LocationPrefs;
import com.zalrazo.quakey.service.location.LocationTracker;
import com.zalrazo.quakey.service.monitoring.HeartBeat;
import com.zalrazo.quakey.service.monitoring.Watchdog;
import com.zalrazo.quakey.service.rabbitmq.RabbitWorker;
import com.zalrazo.quakey.service.time.SyncTask;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service which runs the earthquake detection components
 */
public class EarthquakeScanningService extends Service
{

    /**
     * References are kept so onDestroy can stop each component. rabbitWorker, dataProcessor and
     * eventQueue are package-visible because HealthCheckTask reads and replaces them.
     */
    private BatteryMonitor batteryMonitor;
    private LocationTracker locationTracker;
    RabbitWorker rabbitWorker;
    private PhidgetConnector phidgetConnector;

    private HeartBeat heartBeat;

    private InternalDataStreamManager internalManager;

    private PhidgetDataStreamManager phidgetManager;

    private LinkedBlockingDeque accelQueue;
    AccelerometerDataProcessor dataProcessor;
    LinkedBlockingDeque eventQueue;

    private PowerManager.WakeLock wakeLock = null;
    private ScheduledExecutorService healthChecks;

    /**
     * Creates the lock once and reuses it. Later calls acquire only when it is not held, so
     * repeated starts do not stack acquisitions.
     */
    private void acquireWakeLock()
    {
        if (wakeLock == null)
        {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "QuakeyWakelockTag");
            wakeLock.acquire();
        } else if (!wakeLock.isHeld())
        {
            wakeLock.acquire();
        }

    }

    private void scheduleHealthChecks()
    {
        // A new executor is created on each call and shut down in onDestroy.
        healthChecks = Executors.newSingleThreadScheduledExecutor();
        // The first check runs at once (delay 0), then every 3 minutes on the executor's single
        // thread.
        healthChecks.scheduleAtFixedRate(new HealthCheckTask(this), 0, 3, TimeUnit.MINUTES);
    }

    /**
     * Skips release when the lock was never created or is not held, since releasing a wake lock
     * that is not held throws.
     */
    private void releaseWakeLock()
    {
        if (wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
        }

    }

    /**
     * Order matters here. AppState and LocationPrefs are set up first, the tracker exists before
     * the processor that takes it, and the processor's input queue exists before the stream
     * managers that fill it.
     */
    void startScanning()
    {
        AppState.init(true, this);
        new LocationPrefs(this);

        acquireWakeLock();

        // Arms an alarm that later broadcasts to UpdateShutdownManager, which stops this service.
        UpdateShutdownManager.scheduleShutdown(this);
        batteryMonitor = new BatteryMonitor(this);
        // SyncTask starts its own thread.
        new SyncTask(this);
        locationTracker = new LocationTracker(this);
        rabbitWorker = RabbitWorker.getInstance(this);
        // This is the same worker instance as above. Its queue is the event queue passed to the
        // processor and the heart beat.
        eventQueue = RabbitWorker.getInstance(this).getQueue();

        dataProcessor = new AccelerometerDataProcessor(this, locationTracker, eventQueue);
        accelQueue = dataProcessor.getInputQueue();
        Thread t = new Thread(dataProcessor);
        t.setName("QuakeyAccelerometer");
        // A daemon thread does not by itself keep the process alive.
        t.setDaemon(true);
        t.start();

        internalManager = new InternalDataStreamManager(this, accelQueue);
        internalManager.startSensing();

        phidgetManager = new PhidgetDataStreamManager(this, accelQueue);
        phidgetConnector = PhidgetConnector.getInstance(internalManager, phidgetManager, this, dataProcessor);

        // Launch heart beat and watchdog
        heartBeat = HeartBeat.getInstance(eventQueue, this, locationTracker, dataProcessor.getMagnitudeStats());
        heartBeat.start();
        Watchdog.getInstance(this).start();
        scheduleHealthChecks();
    }

    /**
     * Returning null means the service cannot be bound and is only started and stopped.
     */
    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Scanning starts before the foreground notification is posted.
        startScanning();

        // AppState is initialized again, this time with the application context instead of the
        // service.
        AppState.init(true, getApplicationContext());

        // notify user
        Intent appIntent = new Intent(this, QuakeViewer.class);
        // Tapping the notification brings an existing viewer to the front instead of stacking a
        // new one.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(this, 0, appIntent, 0);
        Notification n = new NotificationCompat.Builder(this)
                .setTicker("Quakey")
                .setContentTitle("Quakey")
                .setContentText("Detecting Earthquakes")
                .setContentInfo("Detecting Earthquakes")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pending)
                .setDeleteIntent(pending)
                .setSmallIcon(R.drawable.icon)
                .build();
        // Runs the service in the foreground under notification id 1234 with the ongoing
        // notification, which makes the system less likely to kill it.
        startForeground(1234, n);
    }

    @Override
    public void onDestroy()
    {
        this.stopSelf();

        batteryMonitor.unregister();
        phidgetManager.onStopped();
        rabbitWorker.stop();

        // Stop heart beat
        heartBeat.stop();

        internalManager.stopSensing();
        Watchdog.current().stop();
        // Shutting down the executor ends further health checks. The next startScanning creates a
        // new executor.
        healthChecks.shutdown();

        // The wake lock is released last, after the components are stopped.
        releaseWakeLock();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("EarthquakeScanningSvc", "Received start id " + startId + ": " + intent);
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then starts scanning again.
        return START_STICKY;
    }

}
