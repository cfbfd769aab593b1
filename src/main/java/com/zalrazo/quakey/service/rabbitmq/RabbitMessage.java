package com.zalrazo.quakey.service.rabbitmq;

/**
 * A message body and the name of the broker queue it goes to.
 */
public class RabbitMessage {
    /**
     * Used both as the name of the declared queue and as the routing key on the default exchange.
     */
    private final String destination;
    private final String body;

    public RabbitMessage(String destination, String body) {
        this.destination = destination;
        this.body = body;
    }

    public String getDestination() {
        return destination;
    }

    public String getBody() {
        return body;
    }
}
