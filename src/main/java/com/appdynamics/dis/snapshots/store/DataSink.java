/*
 * Contract for the last stage that takes a snapshot packet; the returned future signals when
 * publishing has finished or failed.
 */
package com.appdynamics.dis.snapshots.store;

import com.appdynamics.dis.snapshots.messages.SnapshotPacket;

import java.util.concurrent.CompletableFuture;

/**
 * Final consumer of snapshot packets.
 */
public interface DataSink {

    CompletableFuture<Void> publish(SnapshotPacket packet);
}
