package com.appdynamics.disc.connectors;

import java.util.concurrent.CompletableFuture;

/**
 * Publishes packets to the next stage of the pipeline; the future completes when the packet was
 * handed over.
 */
public interface OutputConnector<T> {

    CompletableFuture<Void> publish(T packet);
}
