package com.appdynamics.dis.events.store;

import com.appdynamics.dis.events.packets.ProcessedPacket;

import java.util.concurrent.CompletableFuture;

/**
 * Final consumer of processed event packets.
 */
public interface DataSink {

    CompletableFuture<Void> publish(ProcessedPacket processedPacket);
}
