package com.zalrazo.quakey.service;

import android.util.Log;

import com.zalrazo.quakey.service.rabbitmq.RabbitWorker;

/**
 * Periodically checks the health of the data source and restarts it if necessary
 */
class HealthCheckTask implements Runnable
{
    /**
     * The service being managed
     */
    final EarthquakeScanningService service;

    /**
     * Constructor
     *
     * @param service   Service being managed
     */
    HealthCheckTask(EarthquakeScanningService service)
    {
        this.service = service;
    }

    /**
     * Restarts the data source when it is missing or no longer alive.
     */
    public void run()
    {
        // This line runs before the null check below, so a null rabbitWorker throws here; the
        // executor then cancels all later checks.
        Log.d("HealthChecker", "Rabbit,Accelerometer live=" + service.rabbitWorker.isAlive() + "," + service.dataProcessor.toString());
        if (service.rabbitWorker == null || !service.rabbitWorker.isAlive())
        {
            Log.d("HealthChecker", "Awakening Rabbit");
            // The old worker is stopped before the singleton is requested again, which is expected
            // to return a new worker.
            service.rabbitWorker.stop();
            service.rabbitWorker = RabbitWorker.getInstance(service);
            // Every worker shares one queue, the one the processor and the heart beat hold.
            service.eventQueue = RabbitWorker.getInstance(service).getQueue();
        }
    }
}
