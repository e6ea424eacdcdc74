/*
 * Chains the in-process pipeline in Guice: node events go to NodeEventsConnector, which assigns
 * ids and publishes processed packets to DataSinksConnector, which hands them on to the set of
 * data sinks that other modules add. The id generator draws from the metadata database through the
 * jdbi 3 cache.
 */
package com.appdynamics.dis.events.guice;

import com.appdynamics.dis.db.DBI3Cache;
import com.appdynamics.dis.db.MetadataDataSourceCache;
import com.appdynamics.dis.events.config.StandaloneServerConfiguration;
import com.appdynamics.dis.events.packets.NodeEvents;
import com.appdynamics.dis.events.packets.ProcessedPacket;
import com.appdynamics.dis.events.processing.IdGenerator;
import com.appdynamics.dis.events.processing.SequenceEventIdGenerator;
import com.appdynamics.dis.events.store.DataSink;
import com.appdynamics.disc.connectors.OutputConnector;
import com.appdynamics.disc.util.SequenceIdGenerator;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import java.util.Set;

/**
 * Wires the in-process events pipeline: uploaded node events get ids and are handed, one
 * processed packet per event, to every data sink.
 */
public class InMemoryQueueModule extends AbstractModule {

    private final StandaloneServerConfiguration configuration;

    public InMemoryQueueModule(StandaloneServerConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        // Declaring the set binder with no elements still lets Set<DataSink> be injected when no
        // module adds a sink; the connector then publishes to nothing.
        Multibinder.newSetBinder(binder(), DataSink.class);
        // Links to DataSinksConnector, whose instance comes from the singleton provider method
        // below, so this binding and any direct injection share one connector.
        bind(new TypeLiteral<OutputConnector<ProcessedPacket>>() {
        }).to(DataSinksConnector.class);
        bind(new TypeLiteral<OutputConnector<NodeEvents>>() {
        }).to(NodeEventsConnector.class);
    }

    /**
     * A singleton, so every connector shares one sequence generator and the ids it has already
     * reserved, reserving chunkSize ids at a time.
     */
    @Provides
    @Singleton
    IdGenerator eventIdGenerator(DBI3Cache<MetadataDataSourceCache> dbiCache) {
        return new SequenceEventIdGenerator(
                new SequenceIdGenerator(dbiCache, configuration.getIdGenerationConfiguration().getChunkSize()));
    }

    @Provides
    @Singleton
    DataSinksConnector dataSinksConnector(Set<DataSink> dataSinks) {
        return new DataSinksConnector(dataSinks);
    }
}
