/*
 * Fans one processed packet out to all bound data sinks and merges their futures into one result.
 * Each sink's publish is called in turn on the calling thread, so the sinks start in the set's
 * iteration order.
 */
package com.appdynamics.dis.events.guice;

import com.appdynamics.dis.events.packets.ProcessedPacket;
import com.appdynamics.dis.events.store.DataSink;
import com.appdynamics.disc.connectors.OutputConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Hands processed event packets to every data sink; completes when all sinks have.
 */
class DataSinksConnector implements OutputConnector<ProcessedPacket> {

    private final Set<DataSink> dataSinks;

    DataSinksConnector(Set<DataSink> dataSinks) {
        this.dataSinks = dataSinks;
    }

    @Override
    public CompletableFuture<Void> publish(ProcessedPacket packet) {
        List<CompletableFuture<Void>> results = new ArrayList<>();
        for (DataSink sink : dataSinks) {
            results.add(sink.publish(packet));
        }
        // With an empty set the returned future is already complete; if any sink's future fails,
        // the combined one completes exceptionally, but only once all of them are done.
        return CompletableFuture.allOf(results.toArray(new CompletableFuture[0]));
    }
}
