/*
 * Guice module that binds the given system configuration and the system clock. It also adds the
 * cache writer as one entry of the multibound writer set and binds NodeMetricsConnector as the
 * output connector for node metrics.
 */
package com.appdynamics.dis.metrics.guice;

import com.appdynamics.dis.DisSystemConfiguration;
import com.appdynamics.dis.metricdatastore.spi.MetricDataWriter;
import com.appdynamics.dis.metrics.NodeMetrics;
import com.appdynamics.dis.metrics.caching.CacheMetricDataWriterProxy;
import com.appdynamics.dis.time.Clock;
import com.appdynamics.dis.time.SystemClock;
import com.appdynamics.disc.connectors.OutputConnector;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

/**
 * Wires the in-process metrics pipeline: uploaded node metrics are processed and handed to every
 * metric data writer, the controller's metric cache among them.
 */
public class DisInMemoryQueueModule extends AbstractModule {

    private final DisSystemConfiguration systemConfiguration;

    public DisInMemoryQueueModule(DisSystemConfiguration systemConfiguration) {
        this.systemConfiguration = systemConfiguration;
    }

    @Override
    protected void configure() {
        bind(DisSystemConfiguration.class).toInstance(systemConfiguration);
        bind(Clock.class).to(SystemClock.class);
        // Multibinder adds to a set that other modules may also fill, and NodeMetricsConnector
        // receives the whole set.
        Multibinder.newSetBinder(binder(), MetricDataWriter.class).addBinding().to(CacheMetricDataWriterProxy.class);
        // The anonymous TypeLiteral keeps the generic type OutputConnector<NodeMetrics>, which a
        // class literal cannot express.
        bind(new TypeLiteral<OutputConnector<NodeMetrics>>() {
        }).to(NodeMetricsConnector.class);
    }
}
