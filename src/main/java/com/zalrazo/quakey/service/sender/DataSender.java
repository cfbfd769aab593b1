package com.zalrazo.quakey.service.sender;

import com.zalrazo.quakey.service.rabbitmq.RabbitWorker;

/**
 * Stops the sending of data to the alert server.
 */
public class DataSender {

    public static void stop() {
        // current() rather than getInstance(), so stopping never starts a new worker.
        RabbitWorker worker = RabbitWorker.current();
        if (worker != null) {
            worker.stop();
        }
    }
}
