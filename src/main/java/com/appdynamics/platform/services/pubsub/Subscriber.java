package com.appdynamics.platform.services.pubsub;

/**
 * Receives the publications of the topics it subscribed to.
 */
public interface Subscriber {

    Void handle(Topic topic, String... args);

    String getDisplayName();
}
