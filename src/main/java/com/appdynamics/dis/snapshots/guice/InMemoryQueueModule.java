/*
 * Guice module that binds a snapshot id generator and a connector that sends each snapshot packet
 * to every registered DataSink. Both are singletons, so all injection points share one
 * SequenceIdGenerator and one connector. The generator's chunk size comes from the configuration
 * passed to the constructor.
 */
package com.appdynamics.dis.snapshots.guice;

import com.appdynamics.dis.db.DBI3Cache;
import com.appdynamics.dis.db.MetadataDataSourceCache;
import com.appdynamics.dis.snapshots.config.StandaloneServerConfiguration;
import com.appdynamics.dis.snapshots.messages.SnapshotPacket;
import com.appdynamics.dis.snapshots.store.DataSink;
import com.appdynamics.disc.connectors.OutputConnector;
import com.appdynamics.disc.util.IdGenerator;
import com.appdynamics.disc.util.SequenceIdGenerator;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Wires the in-process snapshots pipeline: uploaded snapshot packets are handed to every data
 * sink, and snapshot ids come from the sequence table.
 */
public class InMemoryQueueModule extends AbstractModule {

    private final StandaloneServerConfiguration configuration;

    public InMemoryQueueModule(StandaloneServerConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        // Declaring the set binder, even with no members, binds Set<DataSink>, so the connector
        // can still be injected when no module adds a sink; it then receives an empty set.
        Multibinder.newSetBinder(binder(), DataSink.class);
    }

    @Provides
    @Singleton
    IdGenerator snapshotIdGenerator(DBI3Cache<MetadataDataSourceCache> dbiCache) {
        return new SequenceIdGenerator(dbiCache, configuration.getIdGenerationConfiguration().getChunkSize());
    }

    @Provides
    @Singleton
    OutputConnector<SnapshotPacket> snapshotConnector(Set<DataSink> dataSinks) {
        return packet -> {
            List<CompletableFuture<Void>> results = new ArrayList<>();
            // Sinks are called in the set's iteration order; a sink that throws instead of
            // returning a failed future ends the loop, so later sinks never receive the packet.
            for (DataSink sink : dataSinks) {
                results.add(sink.publish(packet));
            }
            // With no sinks, allOf over an empty array gives an already completed future; if any
            // sink's future fails, the combined future fails too, but only after all of them have
            // finished.
            return CompletableFuture.allOf(results.toArray(new CompletableFuture[0]));
        };
    }
}
